package com.android.absbase.utils

import android.content.pm.ApplicationInfo
import com.android.absbase.AppContext

/**
 * Tells whether the host application is debuggable; the answer is read once and cached.
 */
object DebugFlags {
    private var cachedDebuggable: Boolean? = null

    @JvmStatic
    fun isDebuggable(): Boolean {
        if (cachedDebuggable == null) {
            val info: ApplicationInfo? = AppContext.get().applicationInfo
            cachedDebuggable = (info != null) && ((info.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        return cachedDebuggable!!
    }
}
