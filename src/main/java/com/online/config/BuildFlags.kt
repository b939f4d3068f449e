/*
 * Forwards each query to the SDK's BuildFlags; getLong accepts any stored Number and falls back to
 * the default for a missing or non-numeric value.
 */
package com.online.config

/** The debug-flag store under the config loader's names. */
object BuildFlags {
    @JvmStatic
    fun isDebugMode(): Boolean = com.dorbetor.sdk.BuildFlags.isDebug()

    @JvmStatic
    fun getLogTag(): String = com.dorbetor.sdk.BuildFlags.tag()

    @JvmStatic
    fun getValue(key: String): Any? = com.dorbetor.sdk.BuildFlags.get(key)

    @JvmStatic
    fun getLong(key: String, default: Long): Long = (getValue(key) as? Number)?.toLong() ?: default
}
