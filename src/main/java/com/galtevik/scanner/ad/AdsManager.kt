package com.galtevik.scanner.ad

import com.ads.sdk.preload.AdPreloadManager

/** Starts the app's ads: the configured slots are loaded ahead when preloading is on. */
object AdsManager {
    private val preloaded = ArrayList<TrackedAd>()

    fun init() {
        if (!AdPreloadManager.get().isEnabled) return
        val config = AdManager.adConfig
        listOfNotNull(config.primaryAdSlot, config.secondaryAdSlot, config.tertiaryAdSlot).forEach { unit ->
            preloaded.add(TrackedAd("preload", "preload_ad", 0, unit, true).also { it.load(null, true) })
        }
    }
}
