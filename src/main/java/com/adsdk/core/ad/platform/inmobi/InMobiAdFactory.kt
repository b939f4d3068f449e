package com.adsdk.core.ad.platform.inmobi

import com.ads.config.loader.base.AdFactory
import com.adsdk.core.ad.platform.NoAdProvider

/** InMobi: listed by the app, with no loading code here. */
object InMobiAdFactory {
    val platform: AdFactory.AdProvider = NoAdProvider("inmobi")
}
