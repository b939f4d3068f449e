package com.dorbetor.sdk

import com.android.absbase.utils.splitTrimmed

/** The popup styles of a rule's "style2" entry, a comma list of style ids. */
class StyleConfig private constructor(private val styles: List<Int>) {
    companion object {
        /** "-1", an empty text or one without ids gives no style config. */
        fun from(text: String): StyleConfig? {
            val styles = text.splitTrimmed().mapNotNull { it.toIntOrNull() }.filter { it >= 0 }
            return if (styles.isEmpty()) null else StyleConfig(styles)
        }
    }
}
