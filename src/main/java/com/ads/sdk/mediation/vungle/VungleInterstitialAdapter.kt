/*
 * Loads and plays full-screen Vungle ads. doLoad waits for SDK initialization with a limited
 * number of delayed retries, then asks Vungle to load the unit and reports the outcome to
 * AdLoader. When the loader later calls onReady, the ad is played on the main thread once
 * runWhenReady lets it run, and the playback callbacks become show, reward, click and close
 * events. The class is open so VungleFlexAdapter can reuse this flow.
 */
package com.ads.sdk.mediation.vungle

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.ShowGuard
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.MainExecutor
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

open class VungleInterstitialAdapter(context: Context, options: VungleSdkManager.VungleConfig) : AdLoader(options), ShowGuard {

    private val tag = VungleInterstitialAdapter::class.java.name

    private var options: VungleSdkManager.VungleConfig
    private val appContext: Context
    /**
     * Delayed reload attempts left while the SDK is not ready; 2 gives three checks about a second
     * apart before onError.
     */
    private var retries = 2

    init {
        this.options = options
        this.appContext = context.applicationContext
        // Begins SDK init at construction, with options.placementId passed as the Vungle app id;
        // initialize returns at once when the SDK is already up.
        VungleSdkManager.initialize(options.placementId)
    }

    /**
     * Returns the application context, which onReady passes to runWhenReady when playing.
     */
    protected fun getAppContext(): Context {
        return appContext
    }

    override fun doLoad() {
        if (!VungleSdkManager.isInitialized()) {
            // SDK not ready yet: try again a second later while retries remain
            if (retries > 0) {
                MainExecutor.postDelayed(object : Runnable {
                    override fun run() {
                        retries--
                        doLoad()
                    }
                }, 1000, 1)
                ErrorLogger.log(tag, "onAdLoad retries: " + retries)
                return
            }
            onError("vungle not init...")
            return
        }

        val unitId = unitId
        if (unitId == null) {
            onError("unit id is null")
            return
        }
        Vungle.loadAd(unitId, object : LoadAdCallback {
            override fun onAdLoad(placementId: String?) {
                ErrorLogger.log(tag, "onAdLoad: " + placementId)
                onAdLoaded(this@VungleInterstitialAdapter)
            }

            override fun onError(placementId: String?, exception: VungleException?) {
                ErrorLogger.log(tag, "onError: $placementId $exception")
                val msg = if (exception == null) "null" else exception.toString()
                onError(msg)
            }
        })
    }

    /**
     * Without a unit id nothing is played and no event is sent. The config mutes the ad, enables
     * the immediate back button, immersive mode and the transition animation, and passes 0 as the
     * orientation.
     */
    override fun onReady() {
        val unitId = unitId ?: return
        val config = AdConfig()
        config.setMuted(true)
        config.setBackButtonImmediatelyEnabled(true)
        config.setImmersiveMode(true)
        config.setTransitionAnimationEnabled(true)
        config.setAdOrientation(0)
        runOnMainThread(object : Runnable {
            override fun run() {
                // Reported before playback is attempted, so it is sent even when playAd later
                // throws.
                reportSource(unitId, "callshow")
                runWhenReady(getAppContext(), object : Runnable {
                    override fun run() {
                        try {
                            Vungle.playAd(unitId, config, object : PlayAdCallback {
                                override fun onAdStart(placementId: String?) {
                                    ErrorLogger.log(tag, "onAdStart: $placementId")
                                    onShow()
                                }

                                // A completed view counts as a reward with an empty name and
                                // amount 0; a click is reported before close, and onClose is sent
                                // on every end, completed or not.
                                override fun onAdEnd(placementId: String?, completed: Boolean, ctaClicked: Boolean) {
                                    ErrorLogger.log(tag, "onAdEnd: " + placementId + ", " + completed + " " + ctaClicked)
                                    if (completed) {
                                        onRewarded("", 0)
                                    }
                                    if (ctaClicked) {
                                        onClick()
                                    }
                                    onClose()
                                }

                                override fun onError(placementId: String?, exception: VungleException?) {
                                    ErrorLogger.log(tag, "onError: $placementId, $exception")
                                }
                            })
                        } catch (e: Exception) {
                            // When playAd throws, the error is reported with the unit id and the
                            // adapter is destroyed, so this attempt sends no show or close events.
                            e.printStackTrace()
                            reportError(unitId, "show error:" + e.message)
                            destroy()
                        }

                    }
                })
            }
        })
    }

    override fun destroyObject(obj: Any?) {
    }

    /**
     * Id 61 matches the interstitial entry in VungleSdkManager.createAdapter; VungleFlexAdapter
     * overrides it with 63.
     */
    override val adType: Int get() {
        return 61
    }
}
