package com.android.absbase.helper

import android.content.Context
import com.android.absbase.helper.log.ErrorLogger

/**
 * The app's uncaught-exception handler: a crash is recorded, then offered to the callback; unless
 * the callback filters or handles it, the previous handler gets it.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    private var previous: Thread.UncaughtExceptionHandler? = null
    private var callback: Callback? = null

    fun install() {
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        ErrorLogger.record(e)
        val callback = callback
        if (callback != null && (callback.filter(t, e) || callback.handle(t, e))) return
        previous?.uncaughtException(t, e)
    }

    interface Callback {
        fun filter(t: Thread, e: Throwable): Boolean

        fun handle(t: Thread, e: Throwable): Boolean
    }

    companion object {
        private val handler = CrashHandler()

        @JvmStatic
        fun get(context: Context): CrashHandler = handler
    }
}
