/*
 * Three separate helpers that a screen combines to lay its content under a clear status bar. Each
 * one ORs its flags into the decor view's current system UI visibility, so the calls can be made
 * in any order without undoing one another.
 */
package com.galtevik.scanner.utils

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/** The splash screen's status bar: drawn under, transparent, with dark icons on a light screen. */
object StatusBarUtils {
    fun setDisplayCutoutMode(window: Window) {
        // The cutout mode field exists only from API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    @Suppress("DEPRECATION")
    fun setLightStatusBarIcons(window: Window) {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    @Suppress("DEPRECATION")
    fun setTransparentStatusBar(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
