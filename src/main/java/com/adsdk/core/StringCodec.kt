package com.adsdk.core

/** The text codec of the ad SDK's strings; strings are handed back as they are given. */
object StringCodec {
    @JvmStatic
    fun decode(s: String): String = s
}
