/*
 * Standard banner loader for type 10, declared open so FacebookSmallBannerAd can reuse its load
 * and view behaviour under another id.
 */
package com.ads.config.core.facebook

import android.content.Context
import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdSizeProvider
import com.ads.config.loader.base.NativeAdViewHolder

/**
 * Banner loader for type 10. Every load ends in onError, so getAdView always returns null.
 */
open class FacebookBannerAd(
        context: Context, options: FacebookAdFactory.FacebookAdOptions) : AdLoader(options), AdSizeProvider {
    override fun doLoad() {
        onError("facebook not support...")
    }

    override fun registerView(parentView: View, view: View?, clickableViews: List<View>?, holder: NativeAdViewHolder?) {
        super.registerView(parentView, view, clickableViews, holder)
    }

    override fun unregisterView() {
        super.unregisterView()
    }

    /**
     * FacebookSmallBannerAd overrides only this value, so it inherits the failing load and null
     * getAdView.
     */
    override val adType: Int get() {
        return 10
    }

    override fun destroyObject(ad: Any?) {
    }

    override fun getAdView(): View? {
        return null
    }

}
