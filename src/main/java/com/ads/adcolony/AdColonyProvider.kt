/*
 * Exposes one AdFactory.AdProvider object that maps slots to ad types and maps ad types to the
 * four AdColony adapter classes. getAdTypes gives the types for a slot, and createAdapter builds
 * the matching adapter after turning whatever options it receives into AdColonyOptions. The
 * placementId set on the provider is used both by createOptions and by that conversion. Through
 * isAvailable, the provider reports itself unavailable for every activity.
 */
package com.ads.adcolony

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions

object AdColonyProvider {
    private val factory = object : AdFactory.AdProvider {

        override var placementId: String? = null
            get() = field
            set(value) {
                field = value
            }

        // This is always null, so when createAdapter gets null options it builds a fresh
        // AdColonyOptions from placementId with enabled set to false, and copyFrom is skipped.
        val options: AdOptions? = null

        override fun isSdkActivity(activity: Activity?): Boolean {
            return AdColonyProvider.isAvailable(activity)
        }

        override fun createOptions(): AdOptions {
            return AdColonyOptions(placementId)
        }

        override fun createAdapter(adType: Int, context: Context, options: AdOptions?): AdLoader? {
            val o = if (options == null) {
                this.options
            } else {
                options
            }
            // Options of another AdOptions type are wrapped in a new AdColonyOptions. It gets the
            // provider's placementId and their enabled flag, then copyFrom runs, so every adapter
            // receives the AdColony options class.
            val adColonyOptions: AdColonyOptions = if (o is AdColonyOptions) {
                o
            } else {
                AdColonyOptions(placementId, o?.isEnabled == true).apply {
                    if (o != null) {
                        copyFrom(o)
                    }
                }
            }
            // Types 70 and 74 both get AdColonyAdapter behaviour; any type not listed gives null.
            return when (adType) {
                71 -> {
                    AdColonyAdapterAlt(context, adColonyOptions)
                }
                70 -> {
                    AdColonyAdapter(context, adColonyOptions)
                }
                74 -> {
                    AdColonyAdapterV2(context, adColonyOptions)
                }
                73 -> AdColonyLegacyAdapter(context, adColonyOptions)
                else -> null
            }
        }

        override fun getAdTypes(slot: Int): Array<Int>? {
            return when (slot) {
                1 -> arrayOf(70)
                3 -> arrayOf(74)
                4 -> arrayOf(71)
                5 -> arrayOf(73)
                // Slot 6 lists every type this provider can build; slots without an entry give
                // null.
                6 -> arrayOf(
                    70,
                    74,
                    71,
                    73
                )
                else -> null
            }
        }

        override val networkName: String get() = "a7"

        override fun init() {}

    }

    fun getProvider(): AdFactory.AdProvider = factory

    val platform: AdFactory.AdProvider get() = factory

    /**
     * Always false, so the factory's isSdkActivity reports the provider unavailable for every
     * activity.
     */
    fun isAvailable(activity: Activity?): Boolean {
        return false
    }

    class AdColonyOptions(private val placementId: String?, enabled: Boolean = false) :
        AdOptions(enabled)

}
