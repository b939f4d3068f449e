/*
 * Every asset defaults to null, a 0f rating or a no-op, so an implementer overrides only what its
 * network supplies and a reader must expect nulls for the rest.
 */
package com.ads.config.loader.base

import android.graphics.drawable.Drawable
import android.view.View

/** The assets of a loaded native ad; none before a fill. */
interface NativeAdContent {
    val mainImageUrl: String? get() = null
    val mainImageDrawable: Drawable? get() = null
    val iconUrl: String? get() = null
    val iconDrawable: Drawable? get() = null
    val rating: Float get() = 0f
    val callToAction: String? get() = null
    val description: String? get() = null
    val title: String? get() = null
    val mediaViewContent: View? get() = null
    val choicesViewContent: View? get() = null

    fun detachMediaView(view: View?) {}
}
