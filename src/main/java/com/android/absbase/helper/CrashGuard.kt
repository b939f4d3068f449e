package com.android.absbase.helper

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps known harmless crashes from ending the app: an uncaught exception that a filter accepts
 * goes to that filter's onError instead of the previous handler.
 */
object CrashGuard {
    private val filters = CopyOnWriteArrayList<Filter>()
    private var installed = false

    @JvmStatic
    @Synchronized
    fun addFilter(filter: Filter) {
        filters.addIfAbsent(filter)
        if (installed) return
        installed = true
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            val filter = filters.firstOrNull { it.filter(t, e) }
            if (filter != null) filter.onError(t, e) else previous?.uncaughtException(t, e)
        }
    }

    interface Filter {
        fun filter(t: Thread, e: Throwable): Boolean

        fun onError(t: Thread, e: Throwable)
    }
}
