/*
 * Answers provider type 70, and through a subclass type 74: every load reports an error at once,
 * there is no ad view, and registering a view reports a show as soon as the base class has
 * registered it.
 */
package com.ads.adcolony

import android.content.Context
import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdSizeProvider
import com.ads.config.loader.base.NativeAdViewHolder

open class AdColonyAdapter(context: Context, adOption: AdColonyProvider.AdColonyOptions) : AdLoader(adOption),
    AdSizeProvider {

    override val adType: Int
        get() = 70

    override fun doLoad() {
        onError("AdColony not support...")
    }

    override fun getAdView(): View? = null

    override fun registerView(
        parentView: View, link: View?, clickable: List<View>?,
        viewHolder: NativeAdViewHolder?
    ) {
        super.registerView(parentView, link, clickable, viewHolder)
        // This runs after super, so the base class already holds the views when the show is
        // reported.
        onShow()
    }

    override fun destroyObject(obj: Any?) = Unit
}
