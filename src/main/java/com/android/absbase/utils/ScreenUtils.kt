/*
 * Reads the system display metrics anew on each call.
 */
package com.android.absbase.utils

import android.content.res.Resources

/** The screen's size in pixels and dp. */
object ScreenUtils {
    private val metrics get() = Resources.getSystem().displayMetrics

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels

    /**
     * Pixels divided by density, truncated: 1920 px at density 2.625 gives 731 dp.
     */
    @JvmStatic
    fun getScreenHeightDp(): Int = (metrics.heightPixels / metrics.density).toInt()

    @JvmStatic
    fun dp2px(dp: Float): Int = DensityUtils.dpToPx(dp)
}
