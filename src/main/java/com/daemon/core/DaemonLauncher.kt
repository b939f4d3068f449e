package com.daemon.core

import android.content.Context
import com.android.absbase.daemon.AdditionalInterface

/**
 * Starts the app's daemon hook: the named AdditionalInterface class is created and asked to check,
 * then to do its work, for this package.
 */
object DaemonLauncher {
    @JvmStatic
    fun start(context: Context, packageName: String, callbackClass: String) {
        if (packageName != context.packageName) return
        val callback = Class.forName(callbackClass).getDeclaredConstructor().newInstance() as AdditionalInterface
        callback.checkAdditional(context)
        callback.additional(context)
    }
}
