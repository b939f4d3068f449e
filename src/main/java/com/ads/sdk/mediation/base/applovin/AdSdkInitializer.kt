package com.ads.sdk.mediation.base.applovin

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions
import com.android.absbase.AppContext
import com.applovin.sdk.AppLovinSdk

/**
 * The AppLovin SDK, made once from its SDK key, and the provider of AppLovin's banner (40) and
 * native (42) loaders, whose options carry that key.
 */
object AdSdkInitializer {
    private var sdk: AppLovinSdk? = null

    class AppLovinAdOptions(private val sdkKey: String?, enabled: Boolean = false) : AdOptions(enabled) {
        fun getSdkKey(): Any? = sdkKey
    }

    /** A null key leaves the SDK unmade, so the loaders fail with "applovin not init...". */
    @JvmStatic
    fun init(sdkKey: Any?) {
        if (sdk == null && sdkKey != null) sdk = AppLovinSdk.getInstance(sdkKey.toString(), AppContext.get())
    }

    @JvmStatic
    fun getSdk(): AppLovinSdk? = sdk

    val platform: AdFactory.AdProvider = object : AdFactory.AdProvider {
        override val networkName: String get() = "applovin"
        override var placementId: String? = null

        override fun isSdkActivity(activity: Activity?): Boolean = false

        override fun createOptions(): AdOptions = AppLovinAdOptions(placementId)

        override fun createAdapter(adType: Int, context: Context, options: AdOptions?): AdLoader? {
            val appLovinOptions = options as? AppLovinAdOptions
                ?: AppLovinAdOptions(placementId, options?.isEnabled ?: false).apply { if (options != null) copyFrom(options) }
            return when (adType) {
                40 -> AppLovinBanner(context, appLovinOptions)
                42 -> AppLovinNative(context, appLovinOptions)
                else -> null
            }
        }

        override fun getAdTypes(group: Int): Array<Int>? = when (group) {
            1 -> arrayOf(40)
            2 -> arrayOf(42)
            3 -> arrayOf(42, 40)
            6 -> arrayOf(40, 42)
            else -> null
        }
    }
}
