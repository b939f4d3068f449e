package com.android.absbase.utils

/**
 * Runs a block and hands back its result, or the default when it throws.
 */
object SafeExecutor {
    fun <T> execute(block: () -> T, default: T): T? {
        return try {
            block()
        } catch (e: Throwable) {
            default
        }
    }
}
