package com.galtevik.scanner.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewFlipper

/** Shows its children in turn, three seconds each, once started. */
class CarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {
    init {
        flipInterval = 3000
    }

    fun start() {
        if (childCount > 1) startFlipping()
    }
}
