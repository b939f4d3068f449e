package com.android.absbase.utils

/**
 * Gates of the base library. A restricted build loads no remote config outside debug builds;
 * this build is not restricted.
 */
object AbsUtils {
    @JvmStatic
    fun isRestricted(): Boolean = false

    /** The same gate under the ad config's name. */
    @JvmStatic
    fun isLegacy(): Boolean = isRestricted()
}
