package com.android.absbase.ui.activity

import android.app.Activity
import android.os.Bundle

/**
 * The base library's splash screen, shown when the app comes to the front; the one on screen is
 * current() from its onCreate to its onDestroy. Work that must wait until the app is in front again
 * (runAfterSplash) runs when the splash closes.
 */
open class Splash2Activity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = this
    }

    override fun onDestroy() {
        if (current === this) current = null
        super.onDestroy()
        val tasks = synchronized(pending) { pending.toList().also { pending.clear() } }
        tasks.forEach { it.run() }
    }

    companion object {
        private val pending = ArrayList<Runnable>()
        private var current: Splash2Activity? = null

        @JvmStatic
        fun runAfterSplash(runnable: Runnable) {
            synchronized(pending) { pending.add(runnable) }
        }

        /** Throws when no splash screen is on screen. */
        @JvmStatic
        fun current(): Splash2Activity = current ?: throw IllegalStateException("no splash screen")
    }
}
