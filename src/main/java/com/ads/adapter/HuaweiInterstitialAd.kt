/*
 * Loads and shows an HMS interstitial through the AdLoader lifecycle. doLoad builds a fresh
 * InterstitialAd for unitId and forwards SDK callbacks to the base class: a load goes to
 * onAdLoaded with the ad, a failure to onError, and a click, close or impression to onClick,
 * onClose or onShow. onReady later shows that loaded object on the main thread once runWhenReady
 * lets it run, and destroyObject detaches the listener.
 */
package com.ads.adapter

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.ShowGuard
import com.android.absbase.helper.log.ErrorLogger
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.InterstitialAd

/**
 * Interstitial loader for HMS ads. adType 161 is the type that AdManager.createAdapter maps to this
 * class.
 */
class HuaweiInterstitialAd(context: Context, mAdOptions: AdManager.HwAdOptions) : AdLoader(mAdOptions), ShowGuard {
    private val adOptions: AdManager.HwAdOptions
    private val appContext: Context
    private val tag = HuaweiInterstitialAd::class.java.name

    /**
     * HMS ads are initialised on every construction, before any load can start.
     */
    init {
        adOptions = mAdOptions
        // The application context is what InterstitialAd and runWhenReady receive.
        appContext = context.applicationContext
        AdManager.initAds(appContext)
    }

    override fun doLoad() {
        // Each load creates a new ad. The listener captures this instance, so the object handed to
        // onAdLoaded is the same one onReady later shows.
        val ad = InterstitialAd(appContext)
        ad.adId = unitId
        // 广告状态回调监听。
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() {
                ErrorLogger.log(tag, "ad loaded")
                onAdLoaded(ad)
            }

            override fun onAdFailed(errorCode: Int) {
                ErrorLogger.log(tag, "ad failed: $errorCode")
                // 广告加载失败时调用。
                onError("error code: $errorCode")
            }

            override fun onAdOpened() {
                // 广告打开时调用。
                ErrorLogger.log(tag, "ad opened")
            }

            override fun onAdClicked() {
                // 用户点击广告时调用。
                ErrorLogger.log(tag, "ad clicked")
                onClick()
            }

            override fun onAdLeave() {
                // 用户点击广告后即将退出应用程序时调用。
                ErrorLogger.log(tag, "ad leave")
            }

            override fun onAdClosed() {
                // 广告关闭时调用。
                ErrorLogger.log(tag, "ad closed")
                onClose()
            }

            override fun onAdImpression() {
                // 广告曝光时调用。
                ErrorLogger.log(tag, "ad impression")
                onShow()
            }
        }
        // 广告请求发起。
        ad.loadAd(AdParam.Builder().build())
    }

    /**
     * Only InterstitialAd objects are handled. Clearing the listener stops late SDK callbacks from
     * reaching this loader.
     */
    override fun destroyObject(`object`: Any?) {
        if (`object` is InterstitialAd) {
            `object`.adListener = null
        }
    }

    override fun onReady() {
        val ad = loadedObject
        // Shows only when the loaded object is an InterstitialAd, isValid is true and state equals
        // 3. In every other case it does nothing.
        if (ad is InterstitialAd && isValid && state == 3) {
            runOnMainThread {
                reportSource(unitId, "callshow")
                runWhenReady(appContext, Runnable {
                    // A failure in show is logged, reported with unitId and ends in destroy,
                    // instead of being thrown to the caller.
                    try {
                        ad.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        reportError(unitId, "show error:${e.message}")
                        destroy()
                    }
                })
            }
        }
    }

    override val adType: Int
        get() = 161
}
