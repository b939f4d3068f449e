package com.android.absbase.ui.activity

import android.app.Activity
import android.os.Bundle

/** A splash screen; the one on screen is current() from its onCreate to its onDestroy. */
open class Splash2Activity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = this
    }

    override fun onDestroy() {
        if (current === this) current = null
        super.onDestroy()
    }

    companion object {
        private var current: Splash2Activity? = null

        /** Throws when no splash screen is on screen. */
        @JvmStatic
        fun current(): Splash2Activity = current ?: throw IllegalStateException("no splash screen")
    }
}
