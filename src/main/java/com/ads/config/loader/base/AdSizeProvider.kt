package com.ads.config.loader.base

import android.view.View

/** A banner-like ad that hands over its view; null width or height means the view's own. */
interface AdSizeProvider {
    fun getAdView(): View? = createView()
    fun createView(): View? = null
    fun getWidth(): Int? = null
    fun getHeight(): Int? = null
}
