/*
 * Supplies the provider for this network. It names itself, builds SmaatoOptions from placementId
 * and turns ad type ids 111 to 115 into adapters. getAdTypes tells callers which ids to request at
 * a price point, and createAdapter then builds one adapter per id, all sharing the same resolved
 * options. isSdkActivity returns false for any activity through isSupported.
 */
package com.ads.config.network.smaato

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions

object SmaatoAdapterFactory {
  class SmaatoOptions(private val placementId: String?, isEnabled: Boolean = false) : AdOptions(isEnabled) {
    /**
     * The placementId is parsed once at construction, so "123" gives 123 while null or "abc" gives
     * -1.
     */
    private val placementIdNumber = placementId?.toLongOrNull()?:-1
  }

  val platform: AdFactory.AdProvider get() = factory

  val factory = object : AdFactory.AdProvider {
    private var options: AdOptions? = null
    override val networkName: String get() {
      return "a11"
    }

    override var placementId: String? = null

    override fun isSdkActivity(activity: Activity?): Boolean {
      return isSupported(activity)
    }

    override fun createOptions(): AdOptions {
      return SmaatoOptions(placementId)
    }

    override fun createAdapter(adType:Int, context: Context, options: AdOptions?): AdLoader? {
      // Options passed in win over the stored field. Non-Smaato options are wrapped in fresh
      // SmaatoOptions that keep isEnabled and copy the other settings, and null yields defaults
      // built from placementId.
      val op = options ?: this.options
      val op2 = (op as? SmaatoOptions)
          ?: run {
            val op2 = SmaatoOptions(placementId, op?.isEnabled ?: false)
            if (op != null) {
              op2.copyFrom(op)
            }
            op2
          }

      return when (adType) {
                111 -> SmaatoBannerAdapter(context, op2)
                112 -> SmaatoBannerTestAdapter(context, op2)
                113 -> SmaatoInterstitialAdapter(context, op2)
                114 -> SmaatoNativeAdapter(context, op2)
                115 -> SmaatoRewardedAdapter(context, op2)
                else -> null
      }

    }

    // Ad type ids this network serves for each level
    override fun getAdTypes(pricePoint: Int): Array<Int>? {
      // Level 6 lists all five ids, and level 3 asks for native before the two banners. Any level
      // outside 1 to 6, such as 0 or 7, yields null.
      return when(pricePoint) {
                1 -> arrayOf(111)
                2 -> arrayOf(114)
                3 -> arrayOf(114, 111, 112)
                4 -> arrayOf(113)
                5 -> arrayOf(115)
                6 -> arrayOf(111, 113, 112, 114, 115)
                else -> null
      }
    }

    override fun release() {
    }

  }

  fun isSupported(activity: Activity?): Boolean {
    return false
  }
}
