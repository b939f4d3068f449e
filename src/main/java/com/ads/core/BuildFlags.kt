package com.ads.core

/** The debug-flag store (com.dorbetor.sdk.BuildFlags) under the ad config's names. */
object BuildFlags {
    @JvmStatic
    fun isEnabled(): Boolean = com.dorbetor.sdk.BuildFlags.isDebug()

    @JvmStatic
    fun get(key: String): Any? = com.dorbetor.sdk.BuildFlags.get(key)
}
