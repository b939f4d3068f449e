package com.ads.sdk.preload

/** Whether the ad slots are loaded ahead of their showing. */
class AdPreloadManager private constructor() {
    var isEnabled = true
        private set

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    companion object {
        private val manager = AdPreloadManager()

        @JvmStatic
        fun get(): AdPreloadManager = manager
    }
}
