package com.android.absbase.utils

import android.content.Context
import android.content.res.Resources

object DensityUtils {
    /** Pixels of dp on this display, rounded: 250 dp is 500 px at density 2. */
    @JvmStatic
    fun dpToPx(dp: Float): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    /** Pixels of dp on the context's display. */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = Math.round(dp * context.resources.displayMetrics.density)
}
