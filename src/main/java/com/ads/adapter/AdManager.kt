/*
 * AdManager exposes one AdFactory.AdProvider that turns a type code into an HMS-backed AdLoader,
 * and a group code into the type codes that group covers. createAdapter takes the options it is
 * given, or the provider's own stored options when none are passed, and turns them into
 * HwAdOptions before it picks the loader class. initAds wraps HwAds.init, and HuaweiInterstitialAd
 * calls it from its constructor.
 */
package com.ads.adapter

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions
import com.huawei.hms.ads.HwAds

object AdManager {
    class HwAdOptions(enabled: Boolean = false) : AdOptions(enabled)


    val provider: AdFactory.AdProvider = object : AdFactory.AdProvider {
        override var placementId: String? = null
        private var options: AdOptions? = null

        fun getOptions(): AdOptions? {
            return options
        }

        override fun release() {

        }

        override val networkName: String get() {
            return "a15"
        }

        override fun isSdkActivity(activity: Activity?): Boolean {
            return AdManager.isActivitySupported(activity)
        }

        override fun createOptions(): AdOptions {
            return HwAdOptions()
        }

        override fun createAdapter(type: Int, context: Context, adOptions: AdOptions?): AdLoader? {
            val aOptions = adOptions ?: getOptions()
            // Options that are already HwAdOptions are reused as they are. Otherwise a new
            // HwAdOptions takes isEnabled (false for null options), and copyFrom is then called
            // with the source options.
            val adOpt = if (aOptions is HwAdOptions) aOptions else HwAdOptions(aOptions?.isEnabled ?: false)
                .also {
                if (aOptions != null) {
                    it.copyFrom(aOptions)
                }
            }
            // For example, type 161 yields HuaweiInterstitialAd, and an unknown type such as 164
            // returns null.
            return when (type) {
                160 -> BannerAdAdapter(context, adOpt)
                162 -> NativeAdAdapter(context, adOpt)
                163 -> RewardAdAdapter(context, adOpt)
                161 -> HuaweiInterstitialAd(context, adOpt)
                else -> null
            }
        }

        /**
         * Group 3 yields 162 then 160, group 6 yields all four types, and any other group returns
         * null.
         */
        override fun getAdTypes(group: Int): Array<Int>? {
            return when (group) {
                3 -> arrayOf(162, 160)
                2 -> arrayOf(162)
                1 -> arrayOf(160)
                4 -> arrayOf(161)
                5 -> arrayOf(163)
                6 -> arrayOf(160, 161, 162, 163)
                else -> null
            }
        }
    }


    fun initAds(context: Context) {
        HwAds.init(context)
    }

    /**
     * Returns false for every activity, including null, so the provider's isSdkActivity is always
     * false.
     */
    fun isActivitySupported(activity: Activity?) : Boolean = false
}
