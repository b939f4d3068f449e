package com.ads.sdk

import android.content.Context
import com.ads.config.AdConfigProvider
import com.ads.config.AdRequest
import com.android.absbase.AppContext
import com.android.absbase.helper.CrashGuard
import com.oblara.core.attribution.AppSettings
import com.oblara.core.attribution.TrackingApi
import com.oblara.core.attribution.appsflyer.NoOpTracker
import com.oblara.core.attribution.kochava.KochavaTracker

/**
 * The app's ad SDK: set up once with the app's AdConfig. It gives each network its app key and puts
 * the networks in use, starts the install referrer and the attribution trackers the configuration
 * names, and loads the ad priorities (the bundled raw "ad_priority", and in test mode the strategy
 * host's, which the manifest's "strategy_host" names).
 */
object AdSdk {
    private var config: AdConfig? = null
    private val manager = Manager()

    fun init(context: Context, config: AdConfig, callback: AdsCallback) {
        this.config = config
        VersionHistory.recordLaunch(AppContext.getVersionCode())
        config.stringParams[KochavaTracker.networkName]?.let { KochavaTracker.initialize(context, it) }
        config.stringParams[NoOpTracker.networkName]?.let { NoOpTracker.initialize(AppContext.getApplication(), it) }
        config.installReferrer?.create(context)?.let { it.initialize(context, ReferrerListener(it)) }
        if (config.enabled) {
            for (provider in config.factories) {
                provider.placementId = config.stringParams[provider.networkName] ?: ""
                provider.init()
            }
            AdRequest.factories = config.factories
            val rawId = context.resources.getIdentifier("ad_priority", "raw", context.packageName)
            val host = AppContext.getMetaData("strategy_host")
            AdConfigProvider.init(config.testMode && !host.isNullOrEmpty(), host, "qr", config.channel, rawId, null)
        }
        callback.onEvent("init", 0)
    }

    fun getConfig(): AdConfig? = config

    fun getManager(): Manager = manager

    /** Hands the install's referrer to the referrer's own attribution; a paid one makes a buy user. */
    private class ReferrerListener(private val api: TrackingApi) : TrackingApi.TrackingListener {
        override var result: Pair<Int, String?> = Pair(0, null)
            private set

        override fun deliver(url: String, parameters: Map<String, String>?, delayed: Boolean) {
            result = api.request(url, parameters, result)
            if (result.first != 0) AppSettings.instance.setAttribution(result.second ?: "unknown", result.first, "hw")
        }
    }

    class Manager {
        /** Whether the ad SDK may post notifications (off for subscribers). */
        var isNotificationEnabled = true
            private set

        fun addCrashFilter(filter: CrashGuard.Filter) = CrashGuard.addFilter(filter)

        fun setNotificationEnabled(enabled: Boolean) {
            isNotificationEnabled = enabled
        }
    }
}
