package com.ads.config.core.facebook

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.NativeAdRenderer
import com.ads.config.loader.base.NativeAdViewHolder

/**
 * Native banner loader, type 12. Loads always fail through onError2. Every content getter returns
 * null, or 0 for the star rating, so renderers must cope with empty content.
 */
class FacebookNativeBannerAd(context: Context,
                             options: FacebookAdFactory.FacebookAdOptions) : AdLoader(options), NativeAdRenderer {
    override fun setAdChoicesView(adChoicesView: View?) {
    }

    override fun getAdChoicesIcon(): Drawable? {
        return null
    }

    override fun getBody(): String? {
        return null
    }

    override fun getPrice(): String? {
        return null
    }

    override fun getStarRating(): Float {
        return 0F
    }

    override fun getHeadline(): String? {
        return null
    }

    override fun getAdvertiser(): String? {
        return null
    }

    override fun getIcon(): Drawable? {
        return null
    }

    override fun registerView(parentView: View, view: View?, clickableViews: List<View>?, holder: NativeAdViewHolder?) {
        super.registerView(parentView, view, clickableViews, holder)
    }

    override fun unregisterView() {
        super.unregisterView()
    }

    override fun getCallToAction(): String? {
        return null
    }

    override fun getClickableView(): View? {
        return null
    }

    override fun doLoad() {
        onError2("facebook not support...")
    }

    override fun getMediaView(): View? {
        return null
    }

    /**
     * Must stay equal to the id 12 that FacebookAdFactory maps to this class.
     */
    override fun getAdType(): Int {
        return 12
    }

    override fun destroyObject(ad: Any?) {
    }

    override fun getPrivacyView(): View? {
        return null
    }

}
