/*
 * Makes a window see-through, dims what lies behind it, and spans the screen width while its
 * height fits its content.
 */
package com.galtevik.scanner.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager

/** A bottom sheet's window: clear background, dimmed behind, full width. */
object WindowUtils {
    fun setupWindow(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
