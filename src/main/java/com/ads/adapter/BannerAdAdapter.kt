/*
 * Loads a Huawei HMS banner view through the shared AdLoader flow and turns the SDK's listener
 * callbacks into the base loader's loaded, error, click, close and show hooks. The constructor
 * initializes the SDK through AdManager, so that runs before any doLoad. Each doLoad builds a new
 * BannerView, which reaches the base through onAdLoaded, and destroyObject later detaches and
 * releases it.
 */
package com.ads.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdSizeProvider
import com.ads.config.loader.base.NativeAdViewHolder
import com.android.absbase.helper.log.ErrorLogger
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.BannerAdSize
import com.huawei.hms.ads.banner.BannerView

internal class BannerAdAdapter(context: Context, private val options: AdManager.HwAdOptions) : AdLoader(options), AdSizeProvider {
    private val logTag = BannerAdAdapter::class.java.name
    override val adType: Int
        get() = 160
    /**
     * Only the application context is kept, so a passed Activity is not held for the adapter's
     * lifetime.
     */
    private var context = context.applicationContext
    private var adSize = BannerAdSize.BANNER_SIZE_360_57

    init {
        AdManager.initAds(this.context)
    }


    override fun doLoad() {
        // A fresh view is built per load, and the listener below captures this instance, so
        // onAdLoaded hands over the exact view that finished loading.
        val ad = BannerView(context)
        ad.adId = unitId
        ad.bannerAdSize = adSize
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() {
                ErrorLogger.log(logTag, "ad loaded")
                onAdLoaded(ad)
            }

            override fun onAdFailed(errorCode: Int) {
                ErrorLogger.log(logTag, "ad failed: $errorCode")
                // Failures become text, e.g. SDK code 3 gives "error code: 3".
                onError("error code: $errorCode")
            }

            override fun onAdOpened() {
                ErrorLogger.log(logTag, "ad opened")
            }

            override fun onAdClicked() {
                ErrorLogger.log(logTag, "ad clicked")
                onClick()
            }

            override fun onAdLeave() {
                ErrorLogger.log(logTag, "ad leave")
            }

            override fun onAdClosed() {
                ErrorLogger.log(logTag, "ad closed")
                onClose()
            }

            override fun onAdImpression() {
                ErrorLogger.log(logTag, "ad impression")
                onShow()
            }
        }
        ad.loadAd(AdParam.Builder().build())
    }

    override fun destroyObject(loadedObject: Any?) {
        if (loadedObject is BannerView) {
            // The view is detached from its parent before destroy, so no layout keeps a destroyed
            // view on screen.
            val parent = loadedObject.parent
            if (parent is ViewGroup) {
                parent.removeView(loadedObject)
            }
            // Clearing the listener keeps late SDK callbacks from reaching this adapter.
            loadedObject.adListener = null
            loadedObject.destroy()
        }
    }

    /**
     * Null when nothing is loaded or the loaded object is not a BannerView.
     */
    override fun getAdView(): View? = loadedObject.let { if (it != null && it is BannerView) it else null }
    override fun registerView(view: View, mainView: View?, impressionView: List<View>?, viewHolder: NativeAdViewHolder?) {
        super.registerView(view, mainView, impressionView, viewHolder)
        onShow()
    }
}
