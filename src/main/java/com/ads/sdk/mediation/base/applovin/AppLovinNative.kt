/*
 * Loads one AppLovin native ad and exposes its fields through NativeAdRenderer. doLoad asks the
 * SDK's native ad service for a single ad, checks its type and posts onAdLoaded through
 * TaskExecutor. The getters read whatever loadedObject currently holds, and mediaViewContent
 * builds a carousel media view bound to it. registerView tracks the impression, with onShow
 * reported on postback success. It also routes clicks on the layout and the clickable views to
 * openClickTarget, which launches the ad's target and reports onClick. unregisterView reports
 * onClose.
 */
package com.ads.sdk.mediation.base.applovin

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.NativeAdRenderer
import com.ads.config.loader.base.NativeAdViewHolder
import com.android.absbase.AppContext
import com.android.absbase.utils.task.TaskExecutor
import com.applovin.nativeAds.AppLovinNativeAd
import com.applovin.nativeAds.AppLovinNativeAdLoadListener
import com.applovin.sdk.AppLovinPostbackListener
import com.applovin.view.AppLovinCarouselViewSettings
import com.applovin.view.InlineCarouselCardMediaView
import com.applovin.view.InlineCarouselCardState

/**
 * Native loader whose loaded object is an AppLovinNativeAd. Before a load, the getters return
 * null, and rating returns 0.
 */
class AppLovinNative(context: Context, mAdOptions: AdSdkInitializer.AppLovinAdOptions) : AdLoader(mAdOptions),
    NativeAdRenderer {
    private val adOptions: AdSdkInitializer.AppLovinAdOptions
    private val context: Context?

    init {
        // This is a static flag, so each construction sets it for every AppLovin carousel view in
        // the process, not only this loader's.
        AppLovinCarouselViewSettings.USE_VIDEO_SCREENSHOTS_AS_IMAGES = false
        adOptions = mAdOptions
        this.context = context.applicationContext
        // The SDK is initialised on each construction. doLoad still checks getSdk for null.
        AdSdkInitializer.init(adOptions.getSdkKey())
    }

    /**
     * placeHolder and adLogo are null whatever ad is loaded.
     */
    val placeHolder: Drawable?
        get() = null
    val adLogo: Drawable?
        get() = null
    override val mainImageUrl: String?
        get() = (loadedObject as? AppLovinNativeAd)?.getImageUrl()
    override val iconUrl: String?
        get() = (loadedObject as? AppLovinNativeAd)?.getIconUrl()

    /**
     * A null view, or a loaded object that is not an AppLovinNativeAd, leaves the view unbound.
     * Otherwise the ad, a fresh card state, the SDK and a main-looper handler are all set before
     * setUpView, and autoplay starts last.
     */
    private fun bindMediaView(mediaView: InlineCarouselCardMediaView?) {
        if (mediaView != null && loadedObject is AppLovinNativeAd) {
            mediaView.setAd(loadedObject as AppLovinNativeAd?)
            mediaView.setCardState(InlineCarouselCardState())
            mediaView.setSdk(AdSdkInitializer.getSdk())
            mediaView.setUiHandler(Handler(Looper.getMainLooper()))
            mediaView.setUpView()
            // Learn-more clicks go through openClickTarget, so they open the click target and count a
            // click.
            mediaView.setLearnMoreClickListener(
                View.OnClickListener { openClickTarget() })
            mediaView.autoplayVideo()
        }
    }

    /**
     * Does nothing when no native ad is loaded. onClick is reported only after launchClickTarget
     * returns.
     */
    private fun openClickTarget() {
        if (loadedObject is AppLovinNativeAd) {
            val ad = loadedObject as AppLovinNativeAd
            val context = context ?: AppContext.getAppContext()
            ad.launchClickTarget(context)
            onClick()
        }
    }

    /**
     * For example, with nothing loaded the rating is 0.0f rather than null.
     */
    override val rating: Float
        get() = if (loadedObject !is AppLovinNativeAd) { 0.0f } else (loadedObject as AppLovinNativeAd).starRating
    override val callToAction: String?
        get() = (loadedObject as? AppLovinNativeAd)?.ctaText
    override val description: String?
        get() = (loadedObject as? AppLovinNativeAd)?.getDescriptionText()
    override val title: String?
        get() = (loadedObject as? AppLovinNativeAd)?.getTitle()
    /**
     * Each read builds and binds a new InlineCarouselCardMediaView. unbindView is what releases
     * it.
     */
    override val mediaViewContent: View?
        get() {
            if (loadedObject is AppLovinNativeAd) {
                val mediaView = InlineCarouselCardMediaView(context)
                bindMediaView(mediaView)
                return mediaView
            }
            return null
        }

    /**
     * Only carousel media views are destroyed, and any other view passed in is left as it is.
     */
    override fun unbindView(v: View?) {
        if (v is InlineCarouselCardMediaView) {
            v.destroy()
        }
    }

    /**
     * A null or empty unit id is stored as the literal string "null".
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

    /**
     * A loaded native ad releases nothing here. Media views are released separately through
     * unbindView.
     */
    override fun destroyObject(`object`: Any?) {}
    override fun doLoad() {
        if (null == AdSdkInitializer.getSdk()) {
            onError("applovin not init...")
            return
        }
        // The non-null assertion follows the getSdk null check above.
        val nativeAdService = AdSdkInitializer.getSdk()!!.getNativeAdService()
        // Exactly one ad is requested, and only the first entry of the result is used.
        nativeAdService.loadNativeAds(1, object : AppLovinNativeAdLoadListener {
            override fun onNativeAdsLoaded(appLovinNativeAds: List<AppLovinNativeAd>?) {
                // A null list, an empty list or a null first element all end in onError("loaded
                // size == 0").
                if (appLovinNativeAds != null && appLovinNativeAds.isNotEmpty() == true && appLovinNativeAds.get(
                        0
                    ) != null
                ) {
                    val ad = appLovinNativeAds[0]
                    // An entry of the wrong type fails the load, and its class name is included in
                    // the error.
                    if (ad !is AppLovinNativeAd) {
                        onError(
                            "loaded ad not AppLovinNativeAd:" +
                                    ad.javaClass.name
                        )
                        return
                    }
                    // onAdLoaded is posted through TaskExecutor rather than called on the
                    // listener's thread.
                    TaskExecutor.execute(Runnable { onAdLoaded(ad) })
                } else {
                    onError("loaded size == 0")
                }
            }

            override fun onNativeAdsFailedToLoad(errorCode: Int) {
                onError("errorCode$errorCode")
            }
        })
    }

    override fun registerView(
        clickListener: View, adLayout: View?, clickableViews: List<View>?,
        extraParams: NativeAdViewHolder?
    ) {
        super.registerView(clickListener, adLayout, clickableViews, extraParams)
        // With no native ad loaded, only the base registerView runs, so no impression is tracked
        // and no click listeners are set.
        val ad = loadedObject as? AppLovinNativeAd
        if (null != ad) {
            // onShow is reported only when the impression postback succeeds. A failed postback is
            // ignored.
            ad.trackImpression(object : AppLovinPostbackListener {
                override fun onPostbackSuccess(s: String) {
                    onShow()
                }

                override fun onPostbackFailure(s: String, i: Int) {}
            })
            // One listener is shared by the layout and every clickable view. Because
            // setOnClickListener is used, it replaces any click listener those views already had.
            val listener = View.OnClickListener { openClickTarget() }
            adLayout?.setOnClickListener(listener)
            // A null or empty list skips the loop.
            if (null != clickableViews && clickableViews.size > 0) {
                for (view in clickableViews) {
                    view.setOnClickListener(listener)
                }
            }
        }
    }

    /**
     * onClose is reported after the base class has unregistered the view.
     */
    override fun unregisterView() {
        super.unregisterView()
        onClose()
    }

    override val adType: Int
        get() = 42
}
