package com.dorbetor.sdk

import com.android.absbase.utils.DebugFlags
import java.util.concurrent.ConcurrentHashMap

/**
 * The one store of debug flags (for example "strategyHost"); the other BuildFlags names read it.
 * Its values count only in debuggable builds, where the callers check isDebug first.
 */
object BuildFlags {
    private val values = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun isDebug(): Boolean = DebugFlags.isDebuggable()

    @JvmStatic
    fun tag(): String = "scanner-debug"

    @JvmStatic
    fun get(key: String): Any? = values[key]

    @JvmStatic
    fun set(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }
}
