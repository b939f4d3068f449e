/*
 * Parses the style split text into a map from style id to weight, which the built config keeps.
 */
package com.dorbetor.core

import com.android.absbase.utils.splitTrimmed

/** A paywall style A/B split, written "style:weight, style:weight". */
class AbStyleConfig private constructor(private val weights: Map<Int, Int>) {
    companion object {
        fun parse(text: String): AbStyleConfig = AbStyleConfig(text.splitTrimmed().mapNotNull {
            val parts = it.split(":")
            val style = parts[0].trim().toIntOrNull() ?: return@mapNotNull null
            // A piece whose style is not a whole number is dropped, and a missing or unreadable
            // weight counts as 1, so "4:x" gives 4 to 1. A repeated style keeps its last weight.
            style to (parts.getOrNull(1)?.trim()?.toIntOrNull() ?: 1)
        }.toMap())
    }
}
