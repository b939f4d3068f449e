/*
 * Banner loader returned by createAdapter for type 20, which groups 1, 3 and 6 list.
 */
package com.ads.config.core.admob

import android.content.Context
import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdSizeProvider
import com.ads.config.loader.base.NativeAdViewHolder

/**
 * Banner loader, type 20. Every load fails through onError, so getAdView always returns null.
 */
class AdmobBannerAd(
        context: Context, options: AdmobAdFactory.AdmobAdOptions)
    : AdLoader(options), AdSizeProvider {
    override fun doLoad() {
        onError("admob not support...")
    }

    /**
     * Only forwards to the base class, adding no banner-specific handling.
     */
    override fun registerView(parentView: View, view: View?, clickableViews: List<View>?, holder: NativeAdViewHolder?) {
        super.registerView(parentView, view, clickableViews, holder)
    }

    /**
     * Must stay 20 to match the id createAdapter maps to this class.
     */
    override val adType: Int get() {
        return 20
    }

    override fun destroyObject(ad: Any?) {
    }

    override fun getAdView(): View? {
        return null
    }

}
