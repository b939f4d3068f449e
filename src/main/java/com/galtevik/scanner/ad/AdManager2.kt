package com.galtevik.scanner.ad

import android.app.Activity

/** The splash ad: the primary slot, loaded ahead and shown before the main screen when ready. */
class AdManager2 : TrackedAd("splash", "splash_ad", 0, AdManager.AdUnitIds.adSlot01, true) {
    fun preload() {
        load(null, true)
    }

    val isAdReady: Boolean
        get() = isLoaded

    fun showAd(activity: Activity, after: Runnable, withTrans: Boolean) {
        show(activity, after, withTrans)
    }
}
