package com.ads.core

/** The config protocol's payload decoding (com.online.config.ResponseTransform). */
object ResponseTransform {
    @JvmStatic
    fun transform(data: String): String = com.online.config.ResponseTransform.transform(data)
}
