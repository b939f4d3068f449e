package com.online.config

import java.util.Base64

/**
 * The config protocol's payload encoding, used by both ends: UTF-8 text as Base64.
 */
object ResponseTransform {
    @JvmStatic
    fun transform(data: String): String = String(Base64.getMimeDecoder().decode(data.trim()), Charsets.UTF_8)

    @JvmStatic
    fun encode(text: String): String = Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_8))
}
