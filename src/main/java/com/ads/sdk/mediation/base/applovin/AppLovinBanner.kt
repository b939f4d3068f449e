/*
 * Loads an AppLovin banner view and serves it as the loader's ad view. The constructor initialises
 * the SDK with the options' key. doLoad then creates a BANNER-sized AppLovinAdView, wires its
 * load, display, click and video listeners, and starts loadNextAd. A received ad is rendered into
 * that view, and the view itself goes to onAdLoaded. getAdView returns it, and destroyObject
 * detaches and destroys it. The displayed flag is shared by every load made through the same
 * instance.
 */
package com.ads.sdk.mediation.base.applovin

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdSizeProvider
import com.ads.config.loader.base.NativeAdViewHolder
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener

class AppLovinBanner(context: Context, mAdOptions: AdSdkInitializer.AppLovinAdOptions) : AdLoader(mAdOptions), AdSizeProvider {
    /**
     * The first adDisplayed callback sets this to true, and nothing here resets it. So onShow is
     * reported at most once in the loader's lifetime, even across repeated loads.
     */
    private var displayed = false
    private val adOptions: AdSdkInitializer.AppLovinAdOptions
    private val context: Context?

    init {
        adOptions = mAdOptions
        this.context = context.applicationContext
        // The SDK is initialised with the options' SDK key on every construction. doLoad
        // still checks getSdk for null.
        AdSdkInitializer.init(adOptions.getSdkKey())
    }

    /**
     * A null or empty unit id is stored as the literal string "null". Any other value is passed
     * through unchanged.
     */
    override var unitId: String?
        get() = super.unitId
        set(unitId) {
            if (TextUtils.isEmpty(unitId)) {
                super.unitId = "null"
                destroyObject(unitId)
            } else {
                super.unitId = unitId
            }
        }

    override fun doLoad() {
        // With no SDK, the load fails through onError and no view is created.
        if (null == AdSdkInitializer.getSdk()) {
            onError("applovin not init...")
            return
        }
        val adView = AppLovinAdView(AdSdkInitializer.getSdk(), AppLovinAdSize.BANNER, context)

        adView.setAdLoadListener(object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                // The view, not the AppLovinAd, goes to onAdLoaded. That matches getAdView and
                // destroyObject, which both expect an AppLovinAdView.
                adView.renderAd(ad, unitId)
                onAdLoaded(adView)
            }

            override fun failedToReceiveAd(errorCode: Int) {
                // A view that failed to load never reaches onAdLoaded, so it is destroyed here.
                adView.destroy()
                onError("errorCode$errorCode")
            }
        })
        adView.setAdDisplayListener(object : AppLovinAdDisplayListener {
            override fun adDisplayed(ad: AppLovinAd) {
                // report the impression only once per ad view
                if (!displayed) {
                    onShow()
                    displayed = true
                }
            }

            override fun adHidden(ad: AppLovinAd) {}
        })
        adView.setAdClickListener(object : AppLovinAdClickListener {
            override fun adClicked(ad: AppLovinAd?) {
                onClick()
            }
        })
        adView.setAdVideoPlaybackListener(BannerVideoListener())
        adView.loadNextAd()
    }

    override fun registerView(adClickableView: View, adLayout: View?, clickableViews: List<View>?,
                              extraParams: NativeAdViewHolder?) {
        super.registerView(adClickableView, adLayout, clickableViews, extraParams)
    }

    /**
     * onClose is reported after the base class has unregistered the view.
     */
    override fun unregisterView() {
        super.unregisterView()
        onClose()
    }

    class BannerVideoListener : AppLovinAdVideoPlaybackListener {
        override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {}
        override fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentViewed: Double,
                                        fullyWatched: Boolean) {
        }
    }

    /**
     * The view is removed from its parent and its listeners are cleared before destroy, so a
     * destroyed view stays off screen and sends no further callbacks.
     */
    override fun destroyObject(`object`: Any?) {
        if (`object` is AppLovinAdView) {
            val parent = `object`.parent
            if (parent is ViewGroup) {
                parent.removeView(`object`)
            }
            `object`.setAdLoadListener(null)
            `object`.setAdDisplayListener(null)
            `object`.setAdClickListener(null)
            `object`.destroy()
        }
    }

    /**
     * Returns null when nothing is loaded or the loaded object is not an AppLovinAdView.
     */
    override fun getAdView(): View? {
        return loadedObject as? AppLovinAdView
    }

    override val adType: Int
        get() = 40
}
