package com.ads.config.loader.base

import android.content.Context
import android.view.View
import com.android.absbase.ui.view.NativeAdLayout

/** A native ad that wraps the app's layout into the network's ad view; null when it has none. */
interface NativeAdRenderer : NativeAdContent {
    fun createAdView(context: Context, layout: NativeAdLayout?): View? = null
    fun unbindView(view: View?) {}
}
