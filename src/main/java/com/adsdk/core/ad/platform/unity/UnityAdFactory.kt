package com.adsdk.core.ad.platform.unity

import com.ads.config.loader.base.AdFactory
import com.adsdk.core.ad.platform.NoAdProvider

/** Unity: listed by the app, with no loading code here. */
object UnityAdFactory {
    val platform: AdFactory.AdProvider = NoAdProvider("unity")
}
