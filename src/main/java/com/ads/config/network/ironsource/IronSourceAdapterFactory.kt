/*
 * Supplies the single provider object through which this ad network is reached. It reports a name,
 * builds options from placementId, and maps an ad type id to a banner, interstitial or rewarded
 * adapter. Callers ask getAdTypes which ids apply at a price point, then pass each id to
 * createAdapter. isSdkActivity defers to isSupported, which returns false for any activity.
 */
package com.ads.config.network.ironsource

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions

object IronSourceAdapterFactory {
  class IronSourceOptions(private val instanceId: String?, isEnabled: Boolean = false) : AdOptions(isEnabled)

  /**
   * platform returns the same instance as factory, so a placementId set through either one is seen
   * by both.
   */
  val platform: AdFactory.AdProvider get() = factory

  val factory = object : AdFactory.AdProvider {
    private var options: AdOptions? = null
    override val networkName: String get() {
      return "a10"
    }

    override var placementId: String? = null

    override fun isSdkActivity(activity: Activity?): Boolean {
      return isSupported(activity)
    }

    override fun createOptions(): AdOptions {
      return IronSourceOptions(placementId)
    }

    override fun createAdapter(adType:Int, context: Context, options: AdOptions?): AdLoader? {
      // Options passed in take precedence over the stored field. Anything that is not
      // IronSourceOptions, including null, is replaced by new IronSourceOptions built from
      // placementId, keeping isEnabled and copying the other settings when a source exists.
      val op = options ?: this.options
      val op2 = (op as? IronSourceOptions)
          ?: run {
            val op2 = IronSourceOptions(placementId, op?.isEnabled ?: false)
            if (op != null) {
              op2.copyFrom(op)
            }
            op2
          }
      // Ids 100, 101 and 103 give banner, interstitial and rewarded adapters; any other id, such
      // as 102, gives null.
      return when (adType) {
                100 -> IronSourceBannerAdapter(context, op2)
                101 -> IronSourceInterstitialAdapter(context, op2)
                103 -> IronSourceRewardedAdapter(context, op2)
                else -> null
      }
    }

    // Ad type ids this network serves for each level
    override fun getAdTypes(pricePoint: Int): Array<Int>? {
      return when(pricePoint) {
                1 -> arrayOf(100)
                3 -> arrayOf(100)
                4 -> arrayOf(101)
                5 -> arrayOf(103)
                6 -> arrayOf(100, 101, 103)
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
