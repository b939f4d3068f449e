package com.ads.config

/** The debug-flag store (com.dorbetor.sdk.BuildFlags) under the ad loader's name. */
object BuildFlags {
    @JvmStatic
    fun isEnabled(): Boolean = com.dorbetor.sdk.BuildFlags.isDebug()
}
