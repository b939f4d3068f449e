/*
 * Shows a pressed state on an image button while it is touched. The listener swaps the button's
 * drawable on press and restores it on release or cancel, and it leaves click handling to the
 * view.
 */
package com.amazon.device.ads

import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import com.amazon.device.ads.compat.R

internal object CloseButtonTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        val action = event.action
        // The cast assumes the listener is only attached to an ImageButton; any other view would
        // throw here.
        val closeButton = v as ImageButton

        if (action == MotionEvent.ACTION_DOWN) {
            closeButton.setImageResource(R.drawable.amazon_close_pressed)
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            closeButton.setImageResource(R.drawable.amazon_close_normal)
        }

        // This does not consume the event.
        return false
    }

}
