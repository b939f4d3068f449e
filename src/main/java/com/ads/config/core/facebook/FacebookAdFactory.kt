/*
 * Maps integer ad type and group ids to Facebook loaders and option objects through one shared
 * provider. A caller gets the provider from platform or getProvider, reads the ids for a placement
 * group from getAdTypes, and passes each id to createAdapter. Every loader this provider builds
 * receives a FacebookAdOptions, because getPreferredOptions converts foreign or missing options
 * first. Ids outside 10 to 15 and groups outside 1 to 6 produce null.
 */
package com.ads.config.core.facebook

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory.AdProvider
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions

object FacebookAdFactory {

    private val provider = object : AdProvider {
        override fun isSdkActivity(activity: Activity?): Boolean {
            return FacebookAdFactory.isSupported(activity)
        }

        // Unlike the Admob provider, init does not forward placementId anywhere.
        override fun init() {
        }

        override var placementId: String? = null

        private var options: AdOptions? = null
        // A new disabled options object on every call, since enabled defaults to false.
        override fun createOptions(): AdOptions {
            return FacebookAdOptions()
        }

        override fun createAdapter(type: Int,
                                    context: Context,
                                    options: AdOptions?): AdLoader? {
            // Ids match each loader's adType: 10 banner, 11 interstitial, 12 native banner, 13
            // native, 14 small banner, 15 rewarded. Any other id yields null, not a loader.
            return when (type) {
                12 -> {
                    FacebookNativeBannerAd(context, getPreferredOptions(options))
                }
                13 -> {
                    FacebookNativeAd(context, getPreferredOptions(options))
                }
                10 -> {
                    FacebookBannerAd(context, getPreferredOptions(options))
                }
                14 -> {
                    FacebookSmallBannerAd(context, getPreferredOptions(options))
                }
                11 -> {
                    FacebookInterstitialAd(context, getPreferredOptions(options))
                }
                15 -> {
                    FacebookRewardedAd(context, getPreferredOptions(options))
                }
                else -> null
            }
        }

        // Accepts options of any AdOptions type and returns a FacebookAdOptions, reusing the
        // argument when it is already one.
        private fun getPreferredOptions(options: AdOptions?): FacebookAdOptions {
            var ops = options ?: this.options
            if (ops !is FacebookAdOptions) {
                val source = ops
                // Example: options from another network with isEnabled true become a new enabled
                // FacebookAdOptions, and copyFrom then runs; null with no stored options gives a
                // disabled one.
                ops = FacebookAdOptions(source?.isEnabled ?: false)
                if (source != null) {
                    ops.copyFrom(source)
                }
            }
            return ops
        }

        override val networkName: String get() {
            return "a1"
        }

        fun getOptions(): AdOptions? {
            return options
        }

        // Ad type ids served for each placement group
        override fun getAdTypes(group: Int): Array<Int>? =
                when (group) {
                    1 -> {
                        // Group 1 serves both banner sizes, standard 10 before small 14.
                        arrayOf(10, 14)
                    }
                    2 -> {
                        arrayOf(12)
                    }
                    3 -> {
                        arrayOf(13)
                    }
                    4 -> {
                        arrayOf(11)
                    }
                    5 -> {
                        arrayOf(15)
                    }
                    6 -> {
                        // Group 6 lists every id createAdapter accepts, in numeric order.
                        arrayOf(10, 11, 12, 13, 14, 15)
                    }
                    else -> null
                }
    }

    val platform: AdProvider get() = provider

    fun getProvider(): AdProvider {
        return provider
    }

    /**
     * Always false, so isSdkActivity reports false for every activity.
     */
    fun isSupported(activity: Activity?): Boolean {
        return false
    }

    class FacebookAdOptions(
            enabled: Boolean = false) : AdOptions(enabled)
}
