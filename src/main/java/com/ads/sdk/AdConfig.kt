package com.ads.sdk

import com.ads.config.loader.base.AdFactory
import com.oblara.core.attribution.TrackingApi

/**
 * The app's ad SDK configuration: each network's app key by network name (the attribution
 * trackers' too), the ad networks in use, the install referrer, the ad slots and the ad's face.
 */
class AdConfig private constructor() {
    val stringParams = LinkedHashMap<String, String>()
    var factories: Array<AdFactory.AdProvider> = emptyArray()
    var installReferrer: TrackingApi.TrackingFactory<*>? = null
    /** Test mode takes the ad priorities from the strategy host, over the bundled ones. */
    var testMode = false
    var enabled = true
    var channel = ""
    var adSizes = ArrayList<Int>()
    var primaryAdSlot: String? = null
    var secondaryAdSlot: String? = null
    var tertiaryAdSlot: String? = null
    var privacyPolicyResId = 0
    var serviceTermsResId = 0
    var privacyFileUrl: String? = null
    var serviceFileUrl: String? = null
    var adName = ""
    var adIconResId = 0
    var adFlag = ""
    var downloadIconResId = 0

    companion object {
        fun create(block: (AdConfig) -> Unit): AdConfig = AdConfig().also(block)
    }
}
