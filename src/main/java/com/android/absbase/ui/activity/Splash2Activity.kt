package com.android.absbase.ui.activity

import android.app.Activity

/**
 * The base library's splash screen, shown when the app comes to the front. Work that must wait
 * until the app is in front again (runAfterSplash) runs when the splash closes.
 */
open class Splash2Activity : Activity() {
    override fun onDestroy() {
        super.onDestroy()
        val tasks = synchronized(pending) { pending.toList().also { pending.clear() } }
        tasks.forEach { it.run() }
    }

    companion object {
        private val pending = ArrayList<Runnable>()

        @JvmStatic
        fun runAfterSplash(runnable: Runnable) {
            synchronized(pending) { pending.add(runnable) }
        }
    }
}
