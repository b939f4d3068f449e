/*
 * Builds the ad loaders and option objects that the network provider hands out, keyed by integer
 * type and group ids. Callers reach the single provider through platform or getProvider, ask
 * getAdTypes which ids a placement group serves, then call createAdapter for each id. Options go
 * through getPreferredOptions, so the native and banner loaders always receive an AdmobAdOptions.
 * The interstitial and rewarded loaders never see options.
 */
package com.ads.config.core.admob

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory.AdProvider
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions

object AdmobAdFactory {

    /**
     * One anonymous instance is shared by every caller, so placementId set on it is seen by all
     * later init calls.
     */
    private val provider = object : AdProvider {
        override fun isSdkActivity(activity: Activity?): Boolean {
            return AdmobAdFactory.isSupported(activity)
        }

        override fun init() {
            // Passes the stored placement id to the factory-level setPlacementId. Set
            // placementId on the provider first, or null is passed.
            AdmobAdFactory.setPlacementId(placementId)
        }

        override var placementId: String? = null

        private var options: AdOptions? = null
        // Each call returns a fresh, disabled AdmobAdOptions, because the builder's enabled flag
        // defaults to false.
        override fun createOptions(): AdOptions {
            return AdmobAdOptions.AdmobAdOptionsBuilder(
            ).options
        }

        override fun createAdapter(type: Int,
                                    context: Context,
                                    options: AdOptions?): AdLoader? {
            // Ids 22 and 23 both build AdmobNativeAd, which reports 23 as its adType.
            // Interstitial (21) and rewarded (24) are built without any options.
            return when (type) {
                // No group in getAdTypes lists 22, so this branch runs only when a caller asks for
                // 22 directly.
                22 -> {
                    AdmobNativeAd(context, getPreferredOptions(options))
                }
                23 -> {
                    AdmobNativeAd(context, getPreferredOptions(options))
                }
                20 -> {
                    AdmobBannerAd(context, getPreferredOptions(options))
                }
                21 -> {
                    AdmobInterstitialAd(context)
                }
                24 -> {
                    AdmobRewardedAd(context)
                }
                else -> null
            }
        }

        // Converts whatever options arrive into AdmobAdOptions, returning the argument unchanged
        // when it already has that type.
        private fun getPreferredOptions(options: AdOptions?): AdmobAdOptions {
            // An argument passed in takes precedence over the stored options.
            var ops = options ?: this.options
            if (ops !is AdmobAdOptions) {
                val source = ops
                // Example: a non-Admob options object with isEnabled true becomes a new enabled
                // AdmobAdOptions, then copyFrom is applied; with no options at all, the result is
                // a disabled AdmobAdOptions.
                ops = AdmobAdOptions.AdmobAdOptionsBuilder(source?.isEnabled ?: false).options
                if (source != null) {
                    ops.copyFrom(source)
                }
            }
            return ops
        }

        override val networkName: String get() {
            return "a2"
        }

        fun getOptions(): AdOptions? {
            return options
        }

        // Ad type ids served for each placement group
        override fun getAdTypes(group: Int): Array<Int>? =
                when (group) {
                    1 -> {
                        arrayOf(20)
                    }
                    2 -> {
                        arrayOf(23)
                    }
                    3 -> {
                        arrayOf(20, 23)
                    }
                    4 -> {
                        arrayOf(21)
                    }
                    5 -> {
                        arrayOf(24)
                    }
                    // Group 6 is the union of groups 1, 2, 4 and 5, in that order; unknown groups
                    // give null rather than an empty array.
                    6 -> {
                        arrayOf(20, 23, 21, 24)
                    }
                    else -> null
                }

    }

    /**
     * platform and getProvider return the same instance.
     */
    val platform: AdProvider get() = provider

    fun getProvider(): AdProvider {
        return provider
    }

    fun setPlacementId(placementId: String?) {

    }

    /**
     * Because this returns false, isSdkActivity is false for any activity, null included.
     */
    fun isSupported(activity: Activity?): Boolean {
        return false
    }

    /**
     * The private constructor means instances come only from AdmobAdOptionsBuilder.
     */
    class AdmobAdOptions private constructor(
            enabled: Boolean) : AdOptions(enabled) {
        private var primary = true
        private var secondary = true

        class AdmobAdOptionsBuilder(
                enabled: Boolean = false) {
            val options: AdmobAdOptions = AdmobAdOptions(enabled)
        }
    }
}
