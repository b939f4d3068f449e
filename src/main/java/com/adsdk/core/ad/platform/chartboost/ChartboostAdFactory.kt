package com.adsdk.core.ad.platform.chartboost

import com.ads.config.loader.base.AdFactory
import com.adsdk.core.ad.platform.NoAdProvider

/** Chartboost: listed by the app, with no loading code here. */
object ChartboostAdFactory {
    val platform: AdFactory.AdProvider = NoAdProvider("chartboost")
}
