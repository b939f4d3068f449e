package com.ads.sdk

/** The debug-flag store (com.dorbetor.sdk.BuildFlags) under the ad SDK's names. */
object BuildFlags {
    @JvmStatic
    fun isDebug(): Boolean = com.dorbetor.sdk.BuildFlags.isDebug()

    @JvmStatic
    fun getDebugValue(key: String): Any? = com.dorbetor.sdk.BuildFlags.get(key)

    @JvmStatic
    fun getTag(): String = com.dorbetor.sdk.BuildFlags.tag()
}
