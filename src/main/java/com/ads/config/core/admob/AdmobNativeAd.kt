package com.ads.config.core.admob

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.android.absbase.ui.view.AdViewBinder
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.NativeAdContent
import com.ads.config.loader.base.NativeAdRenderer
import com.ads.config.loader.base.NativeAdViewHolder

/**
 * Native loader built for both ids 22 and 23, but it always reports 23. Loads fail through
 * onError2. Getters return null or 0 and createView returns null, so callers need a fallback when
 * no view is produced.
 */
class AdmobNativeAd(context: Context, private val mAdOptions: AdmobAdFactory.AdmobAdOptions)
    : AdLoader(mAdOptions), NativeAdContent, NativeAdRenderer {

    override fun doLoad() {
        onError2("admob not support...")
    }

    override fun registerView(parentView: View, view: View?, clickableViews: List<View>?, holder: NativeAdViewHolder?) {
        super.registerView(parentView, view, clickableViews, holder)
    }

    override fun unregisterView() {
        super.unregisterView()
    }

    /**
     * Synchronized on this loader, so concurrent createView calls run one at a time.
     */
    @Synchronized
    override fun createView(context: Context, binder: AdViewBinder?): View? {
        return null
    }

    override fun getBody(): String? {
        return null
    }

    override fun setAdChoicesView(adChoicesView: View?) {
    }

    override fun destroyObject(ad: Any?) {
    }

    override fun getPrice(): String? {
        return null
    }

    override fun getHeadline(): String? {
        return null
    }

    override fun getAdvertiser(): String? {
        return null
    }

    override fun attachAdView(view: View?) {
    }

    override fun getAdChoicesIcon(): Drawable? {
        return null
    }

    override fun getStarRating(): Float {
        return 0F
    }

    override fun getCallToAction(): String? {
        return null
    }

    override fun getClickableView(): View? {
        return null
    }

    override fun getIcon(): Drawable? {
        return null
    }

    override fun getAdType(): Int {
        return 23
    }
}
