/*
 * Loads a Huawei HMS rewarded ad and shows it when the base loader calls onReady. doLoad creates a
 * new RewardAd per call and registers one object as both its load listener and its display
 * listener, so the loading, reward, open and close callbacks all reach the base hooks from there.
 * The loaded ad reaches the base through onAdLoaded, and onReady reads it back from loadedObject.
 */
package com.ads.adapter

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.OguryCapable
import com.android.absbase.helper.log.ErrorLogger
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.reward.Reward
import com.huawei.hms.ads.reward.RewardAd
import com.huawei.hms.ads.reward.RewardAdListener
import com.huawei.hms.ads.reward.RewardAdLoadListener

internal class RewardAdAdapter(context: Context, private val options: AdManager.HwAdOptions) : AdLoader(options), OguryCapable {
    private val logTag = RewardAdAdapter::class.java.name
    override val adType: Int
        get() = 163
    private val context: Context = context.applicationContext

    init {
        AdManager.initAds(this.context)
    }

    override fun doLoad() {
        val ad = RewardAd(context, unitId)
        ad.setImmersive(true)
        // Passed both to setRewardAdListener and to loadAd, so one object handles the load result
        // and the later display events.
        val rewardedLoaded = object : RewardAdLoadListener(), RewardAdListener {
            override fun onRewardedLoaded() {
                ErrorLogger.log(logTag, "ad rewarded loaded")
                // Load success is signalled here; onRewardAdLoaded below only logs.
                onAdLoaded(ad)
            }

            override fun onRewardAdFailedToLoad(errorCode: Int) {
                ErrorLogger.log(logTag, "ad failed: $errorCode")
                onError("error code: $errorCode")
            }

            override fun onRewarded(reward: Reward?) {
                ErrorLogger.log(logTag, "ad rewarded: ${reward?.name} ${reward?.amount}")
                // Missing reward data falls back to an empty name and amount 1, e.g. a null reward
                // gives onRewarded("", 1).
                onRewarded(reward?.name ?: "", reward?.amount ?: 1)
            }

            override fun onRewardAdLoaded() {
                ErrorLogger.log(logTag, "ad loaded")
            }

            override fun onRewardAdOpened() {
                ErrorLogger.log(logTag, "ad opened")
                // Callback when a reward video ad is displayed.
                onShow()
            }

            override fun onRewardAdClosed() {
                ErrorLogger.log(logTag, "ad closed")
                // Callback when the reward video ad is closed.
                onClose()
            }

            override fun onRewardAdStarted() {
                ErrorLogger.log(logTag, "ad started")
                // Callback when the reward video ad starts to play.
            }

            override fun onRewardAdCompleted() {
                ErrorLogger.log(logTag, "ad completed")
                // Callback when the ad playback is complete.
            }

            override fun onRewardAdLeftApp() {
                ErrorLogger.log(logTag, "ad left app")
                // Callback when a user leaves an app.
            }
        }
        ad.setRewardAdListener(rewardedLoaded)
        ad.loadAd(AdParam.Builder().build(), rewardedLoaded)
    }

    override fun destroyObject(loadedObject: Any?) {
        if (loadedObject != null && loadedObject is RewardAd) loadedObject.destroy()
    }

    override fun onReady() {
        val ad = loadedObject as? RewardAd
        // Shows only with a loaded RewardAd, isValid true and state equal to 3; otherwise the call
        // does nothing.
        if (ad != null && isValid && state == 3) {
            // show() runs on the main thread, after the callshow report is sent.
            runOnMainThread(Runnable {
                reportSource(unitId, "callshow")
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
