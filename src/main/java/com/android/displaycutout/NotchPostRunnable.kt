package com.android.displaycutout

import android.view.View

// Reads the top safe inset of the display cutout from the decor view.
internal class NotchPostRunnable constructor(private val decorView: View) : Runnable {
    override fun run() {
        val windowInsets = decorView.rootWindowInsets
        // Insets are null while the view is detached. In that case nothing changes and no notch is
        // reported.
        if (windowInsets != null) {
            val displayCutout = windowInsets.displayCutout
            NotchHelper.setNotchHeight(displayCutout?.safeInsetTop ?: 0)
            // Only a nonzero top safe inset marks a notch.
            if (NotchHelper.getNotchHeight() != 0) {
                NotchHelper.setNotchDetected(true)//0以外就说明是有刘海屏的
            }
        }
    }
}
