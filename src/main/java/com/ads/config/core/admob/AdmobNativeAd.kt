package com.ads.config.core.admob

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.NativeAdContent
import com.ads.config.loader.base.NativeAdRenderer
import com.ads.config.loader.base.NativeAdViewHolder

/**
 * Native loader built for both ids 22 and 23, but it always reports 23. Loads fail through
 * onError. Its assets are null or 0 and createAdView returns null, so callers need a fallback when
 * no view is produced.
 */
class AdmobNativeAd(context: Context, private val mAdOptions: AdmobAdFactory.AdmobAdOptions)
    : AdLoader(mAdOptions), NativeAdContent, NativeAdRenderer {

    override fun doLoad() {
        onError("admob not support...")
    }

    override fun registerView(parentView: View, view: View?, clickableViews: List<View>?, holder: NativeAdViewHolder?) {
        super.registerView(parentView, view, clickableViews, holder)
    }

    override fun unregisterView() {
        super.unregisterView()
    }

    override fun destroyObject(ad: Any?) {
    }

    override val adType: Int get() {
        return 23
    }
}
