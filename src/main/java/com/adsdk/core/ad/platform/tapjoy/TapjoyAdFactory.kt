package com.adsdk.core.ad.platform.tapjoy

import com.ads.config.loader.base.AdFactory
import com.adsdk.core.ad.platform.NoAdProvider

/** Tapjoy: listed by the app, with no loading code here. */
object TapjoyAdFactory {
    val platform: AdFactory.AdProvider = NoAdProvider("tapjoy")
}
