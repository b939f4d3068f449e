package com.ads.config.loader.base

/** A rewarded ad that shows itself: onReady puts the loaded ad on screen. */
interface OguryCapable {
    fun onReady()
}
