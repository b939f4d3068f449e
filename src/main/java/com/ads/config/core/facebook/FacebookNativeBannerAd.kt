package com.ads.config.core.facebook

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.NativeAdRenderer
import com.ads.config.loader.base.NativeAdViewHolder

/**
 * Native banner loader, type 12. Loads always fail through onError. Every content getter returns
 * null, or 0 for the star rating, so renderers must cope with empty content.
 */
class FacebookNativeBannerAd(context: Context,
                             options: FacebookAdFactory.FacebookAdOptions) : AdLoader(options), NativeAdRenderer {

    override fun registerView(parentView: View, view: View?, clickableViews: List<View>?, holder: NativeAdViewHolder?) {
        super.registerView(parentView, view, clickableViews, holder)
    }

    override fun unregisterView() {
        super.unregisterView()
    }

    override fun doLoad() {
        onError("facebook not support...")
    }

    /**
     * Must stay equal to the id 12 that FacebookAdFactory maps to this class.
     */
    override val adType: Int get() {
        return 12
    }

    override fun destroyObject(ad: Any?) {
    }

}
