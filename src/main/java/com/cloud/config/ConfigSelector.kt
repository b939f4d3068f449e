package com.cloud.config

import java.util.Random

/** Picks one of the configs listed as "key:id,key:id", each as likely as the others. */
object ConfigSelector {
    class Selection(val key: String?, val id: String?)

    @JvmStatic
    fun select(alg: String): Selection {
        val entries = alg.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (entries.isEmpty()) return Selection(null, null)
        val parts = entries[Random().nextInt(entries.size)].split(":", limit = 2)
        return Selection(parts[0].trim(), parts.getOrNull(1)?.trim())
    }
}
