/*
 * Exposes one AdFactory.AdProvider that maps slots to the two Ogury ad types and builds the
 * matching adapter. createAdapter first turns the given options into OguryOptions, falling back to
 * the provider's own options and its placementId, and then picks an adapter by type. The provider
 * reports itself unavailable for every activity, and init does nothing.
 */
package com.ads.ogury

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions

object OguryProvider {

    private var status = "init"

    /**
     * Always false, so the factory's isSdkActivity reports the provider unavailable for every
     * activity.
     */
    fun isAvailable(activity: Activity?): Boolean {
        return false
    }

    private val factory = object : AdFactory.AdProvider {

        override var placementId: String? = null
            get() = field
            set(value) {
                field = value
            }

        // This is always null, so a createAdapter call without options builds a new OguryOptions
        // from placementId with enabled set to false.
        val options: AdOptions? = null

        override val networkName: String get() = "a9"

        override fun isSdkActivity(activity: Activity?): Boolean {
            return OguryProvider.isAvailable(activity)
        }

        override fun init() {}

        override fun createOptions(): AdOptions {
            return OguryOptions(placementId)
        }

        override fun createAdapter(adType: Int, context: Context, options: AdOptions?): AdLoader? {
            var newOptions = options
            if (newOptions == null) {
                newOptions = this.options
            }
            val oguryOptions: OguryOptions
            if (newOptions is OguryOptions) {
                oguryOptions = newOptions
            } else {
                // Options of another class are copied into a new OguryOptions, which takes their
                // enabled flag and the provider's placementId.
                oguryOptions = OguryOptions(placementId, newOptions?.isEnabled == true).apply {
                    if (newOptions != null) {
                        copyFrom(newOptions)
                    }
                }
            }
            // Any type other than 91 and 93, including the AdColony types, gives null.
            return when (adType) {
                91 -> OguryLegacyAdapter(context, oguryOptions)
                93 -> OguryAdapter(context, oguryOptions)
                else -> null
            }
        }

        override fun getAdTypes(slot: Int): Array<Int>? {
            return when (slot) {
                // Slot 6 returns both types; slots without an entry give null.
                4 -> arrayOf(91)
                5 -> arrayOf(93)
                6 -> arrayOf(
                    91,
                    93
                )
                else -> null
            }
        }

    }

    fun getProvider(): AdFactory.AdProvider = factory

    val platform: AdFactory.AdProvider get() = factory

    class OguryOptions(private val placementId: String?, enabled: Boolean = false) : AdOptions(enabled) {

    }

}
