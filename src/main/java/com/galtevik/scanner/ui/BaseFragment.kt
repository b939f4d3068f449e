package com.galtevik.scanner.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.android.absbase.ui.AbsFragment

open class BaseFragment : AbsFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Consumes all touch events on the fragment's root view
        view.setOnTouchListener(ConsumeTouchListener)
    }

    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, motionEvent: MotionEvent?): Boolean {
            return true
        }
    }

    /**
     * Key event hook for subclasses.
     *
     * @return true if the event was handled
     */
    open fun onKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        // By default, no key event is handled.
        return false
    }
}
