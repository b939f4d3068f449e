/*
 * A linear layout that fades itself in over half a second each time it is attached to a window.
 */
package com.galtevik.scanner.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The splash screen's logo panel; it fades in when shown and tells its listener. */
class SplashView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var listener: AnimationListener? = null

    fun setOnAnimationListener(l: AnimationListener) {
        listener = l
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        alpha = 0f
        listener?.onAnimationStart()
        // A listener set after attaching misses the start callback but still hears the end,
        // because the end callback reads the field only when it fires.
        animate().alpha(1f).setDuration(500L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                listener?.onAnimationEnd()
            }
        })
    }

    interface AnimationListener {
        fun onAnimationStart() {}

        fun onAnimationEnd() {}
    }
}
