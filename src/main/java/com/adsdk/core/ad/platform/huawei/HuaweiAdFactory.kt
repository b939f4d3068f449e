package com.adsdk.core.ad.platform.huawei

import com.ads.config.loader.base.AdFactory

/** Huawei ads (types 160-163) under the name the app lists: com.ads.adapter.AdManager's provider. */
object HuaweiAdFactory {
    val platform: AdFactory.AdProvider get() = com.ads.adapter.AdManager.provider
}
