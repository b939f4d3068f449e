package com.ads.sdk

/** The config protocol's payload decoding (com.online.config.ResponseTransform). */
object ResponseTransform {
    @JvmStatic
    fun decode(data: String): String = com.online.config.ResponseTransform.transform(data)
}
