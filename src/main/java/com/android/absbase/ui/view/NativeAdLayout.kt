package com.android.absbase.ui.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/**
 * The app's views of a native ad, under rootView, that a NativeAdRenderer wraps into its network's
 * ad view: prepare takes rootView out of its parent for the wrap, finish shows it.
 */
class NativeAdLayout(val rootView: View?) {
    var titleView: TextView? = null
    var descriptionView: TextView? = null
    var callToActionView: View? = null
    var iconView: ImageView? = null
    var mainImageView: ImageView? = null
    var mainImageContainer: View? = null
    var mediaContainer: ViewGroup? = null

    fun prepare() {
        (rootView?.parent as? ViewGroup)?.removeView(rootView)
    }

    fun finish() {
        rootView?.visibility = View.VISIBLE
    }
}
