/*
 * Connects the Vungle SDK to the ad config loader. One AdFactory.AdProvider, built when the object
 * is first used, turns requested ad types into Vungle ids and builds the matching adapter with a
 * VungleConfig. Each adapter then calls initialize with that config's placementId, which starts
 * Vungle.init when the SDK is not yet up. The adapters poll isInitialized before loading, and
 * VungleInitListener only logs results in debug builds.
 */
package com.ads.sdk.mediation.vungle

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions
import com.ads.sdk.BuildFlags
import com.android.absbase.AppContext
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.DebugFlags
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import com.vungle.warren.ui.VungleActivity
import com.vungle.warren.ui.VungleFlexViewActivity

object VungleSdkManager {
    private val TAG = VungleSdkManager::class.java.name
    /**
     * True when either the runtime flag or the build flag reports debug; it gates every log in
     * this object.
     */
    private val DEBUG = DebugFlags.isDebuggable() || BuildFlags.isDebug()
    private val adapterFactory: AdFactory.AdProvider

    init {
        adapterFactory = object : AdFactory.AdProvider {

            private var position: String? = null
            private val options: AdOptions? = null

            override var placementId: String?
                get() = position
                set(position) {
                    this.position = position
                }

            override fun isSdkActivity(activity: Activity?): Boolean {
                return isVungleActivity(activity)
            }

            // The options carry the stored placement id, which the adapters later use as the
            // Vungle app id; enabled defaults to false.
            override fun createOptions(): AdOptions {
                return VungleConfig(position)
            }

            override fun createAdapter(adType: Int, context: Context, options: AdOptions?): AdLoader? {
                @Suppress("NAME_SHADOWING")
                var options = options
                if (options == null) {
                    options = this.options
                }
                val vungleOptions: VungleConfig
                // A VungleConfig is used as is. Any other options are rebuilt as a VungleConfig
                // with the stored placement id and their enabled flag, then copyFrom is called
                // with the original options; with no options at all, the result is
                // VungleConfig(position, false).
                if (options is VungleConfig) {
                    vungleOptions = options
                } else {
                    vungleOptions = VungleConfig(position, if (options == null) false else options.isEnabled)

                    if (options != null) {
                        vungleOptions.copyFrom(options)
                    }
                }
                // Vungle ad type ids: 60 banner, 61 interstitial, 62 native, 63 flex
                when (adType) {
                    60 -> return VungleBannerAdapter(context, vungleOptions)
                    61 -> return VungleInterstitialAdapter(context, vungleOptions)
                    62 -> return VungleNativeAdapter(context, vungleOptions)
                    63 -> return VungleFlexAdapter(context, vungleOptions)
                }
                return null
            }

            // Request 3 yields native 62 then banner 60, request 6 yields all four ids, and any
            // value not listed yields null.
            override fun getAdTypes(adType: Int): Array<Int>? {
                when (adType) {
                    1 -> return arrayOf(60)
                    2 -> return arrayOf(62)
                    4 -> return arrayOf(61)
                    5 -> return arrayOf(63)
                    3 -> return arrayOf(62, 60)
                    6 -> return arrayOf(60, 61, 62, 63)
                }
                return null
            }

            override val networkName: String get() {
                return "a6"
            }

            override fun release() {
            }

        }
    }

    fun isInitialized(): Boolean {
        return Vungle.isInitialized()
    }

    fun isVungleActivity(activity: Activity?): Boolean {
        // Type checks are false for null, so no separate null test is needed.
        return activity is VungleActivity || activity is VungleFlexViewActivity
    }

    /**
     * Does nothing when appId is null or the SDK already reports itself initialized; otherwise it
     * starts Vungle.init with the application context from AppContext.
     */
    fun initialize(appId: String?) {
        val context = AppContext.getContext()
        if (appId == null) {
            if (DEBUG) {
                ErrorLogger.log(TAG, "Vungle app id is null...")
            }
            return
        }

        if (isInitialized()) {
            return
        }

        Vungle.init(appId, context, VungleInitListener())
    }

    /**
     * Returns the same instance as platform.
     */
    fun getAdapterFactory(): AdFactory.AdProvider {
        return adapterFactory
    }

    val platform: AdFactory.AdProvider get() = adapterFactory

    /**
     * These callbacks only write debug logs; readiness is read through Vungle.isInitialized, not
     * kept here.
     */
    private class VungleInitListener : InitCallback {
        override fun onSuccess() {
            if (DEBUG) {
                ErrorLogger.log(TAG, "Vungle init onSuccess.")
            }
        }

        override fun onError(exception: VungleException?) {
            if (DEBUG) {
                ErrorLogger.log(exception)
            }
        }

        override fun onAutoCacheAdAvailable(placementId: String?) {
            if (DEBUG) {
                ErrorLogger.log(TAG, "auto cache: $placementId")
            }
        }
    }

    /**
     * placementId is what every Vungle adapter passes to initialize as the app id.
     */
    class VungleConfig(val placementId: String?, enabled: Boolean = false) : AdOptions(enabled)
}
