package com.galtevik.scanner.ui

import android.os.Handler
import android.os.Looper

/** The app's screens without a title bar, on the compat base of the same name. */
open class NoBarBaseActivity : com.huawei.compat.ui.NoBarBaseActivity() {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs r on the main thread after delayMs, unless the screen is destroyed first. */
    fun postDelayed(r: Runnable, delayMs: Long) {
        handler.postDelayed(r, delayMs)
    }

    /** Drops what postDelayed queued and has not run yet. */
    fun removePosted() {
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        removePosted()
        super.onDestroy()
    }
}
