package com.android.absbase.utils

import android.content.res.Resources

object DensityUtils {
    /** Pixels of dp on this display, rounded: 250 dp is 500 px at density 2. */
    @JvmStatic
    fun dpToPx(dp: Float): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)
}
