package com.ads.interstitial

import android.app.Activity
import android.content.Context
import com.ads.config.FrequencyLimiter
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions
import com.ads.sdk.InstallInfo
import com.android.absbase.ui.activity.FunAdInterstitial
import com.dorbetor.country.CountryProvider
import com.dorbetor.sdk.config.ConfigManager
import java.util.Locale

/**
 * The FunAd URL interstitial (type 131): its provider, the page it shows and the rules of its remote
 * config (CONFIG_ID, ConfigParser) that let it show: the switch, the countries, the delay after
 * install, the shows a day and the interval between shows.
 */
object AdSettings {
    const val CONFIG_ID = 21
    private const val TYPE = "131"

    /** url: the page to show, the config's "url". */
    class Options(val url: String?, enabled: Boolean = false) : AdOptions(enabled)

    class Switch(private val value: Boolean, private val reason: String) {
        fun getValue(): Boolean = value

        fun getReason(): String = reason
    }

    private var url: String? = null

    fun setUrl(url: String?) {
        this.url = url
    }

    fun getUrl(): String? = url

    fun getPlacement(): String? = platform.placementId

    private fun config() = ConfigManager.instance.getConfig(CONFIG_ID, ConfigParser::class.java)

    /** The config's "eb": the page opens in the browser rather than in FunAdInterstitial. */
    fun isUseSdk(): Boolean = config()?.isEnabled == true

    fun getSwitch(): Switch {
        val config = config() ?: return Switch(false, "no config")
        val country = CountryProvider.country()?.lowercase(Locale.ENGLISH)
        val limiter = FrequencyLimiter.getInstance()
        val now = System.currentTimeMillis()
        return when {
            !config.isSwitchOn -> Switch(false, "switch off")
            country == null || country !in config.countries || country in config.excludedCountries -> Switch(false, "country $country")
            now - InstallInfo.getInstallTime() < config.delayMillis -> Switch(false, "delay")
            limiter.getShowCount(0, TYPE, null, null) >= config.count -> Switch(false, "count")
            now - limiter.getLastShowTime(0, TYPE, null, null) < config.intervalMillis -> Switch(false, "interval")
            else -> Switch(true, "")
        }
    }

    fun markShown() = FrequencyLimiter.getInstance().recordShow(0, TYPE, null, null)

    val platform: AdFactory.AdProvider = object : AdFactory.AdProvider {
        override val networkName: String get() = "funad"
        override var placementId: String? = null

        override fun isSdkActivity(activity: Activity?): Boolean = activity is FunAdInterstitial

        override fun createOptions(): AdOptions = Options(config()?.url)

        override fun createAdapter(adType: Int, context: Context, options: AdOptions?): AdLoader? {
            if (adType != 131) return null
            val funAdOptions = options as? Options
                ?: Options(config()?.url, options?.isEnabled ?: false).apply { if (options != null) copyFrom(options) }
            return FunAdInterstitialAdapter(context, funAdOptions)
        }

        override fun getAdTypes(group: Int): Array<Int>? = if (group == 4 || group == 6) arrayOf(131) else null
    }
}
