package com.android.absbase.helper.log

import android.util.Log
import com.android.absbase.utils.DebugFlags

/**
 * The one logger of the base library: messages go to logcat, errors and recorded throwables always,
 * the others only in debuggable builds or when LogSettings turns them on.
 */
object ErrorLogger {
    private fun on(): Boolean = DebugFlags.isDebuggable() || LogSettings.isDebug()

    @JvmStatic
    fun record(t: Throwable) {
        Log.e("ErrorLogger", Log.getStackTraceString(t))
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun error(tag: String?, msg: String?) = e(tag, msg)

    @JvmStatic
    fun error(tag: String?, msg: String?, t: Throwable) {
        Log.e(tag, msg.toString(), t)
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        if (on()) Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) = info(tag, msg)

    @JvmStatic
    fun debug(tag: String?, msg: String?) {
        if (on()) Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) = debug(tag, msg)

    @JvmStatic
    fun log(tag: String?, msg: String?) = debug(tag, msg)

    @JvmStatic
    fun log(t: Throwable?) {
        if (t != null) record(t)
    }
}

/** The same logger under the name the ad loader uses. */
typealias Logger = ErrorLogger
