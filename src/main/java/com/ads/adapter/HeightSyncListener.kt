/*
 * Copies a content view's measured height onto a native ad view once, on the first pre-draw pass
 * after the listener is added.
 */
package com.ads.adapter

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.huawei.hms.ads.nativead.NativeView

// Once the content view is laid out, gives the native ad view the content's height.
internal class HeightSyncListener(private val view: View, private val nativeView: NativeView) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // The listener removes itself before anything else, so the sync happens once; later size
        // changes of the content are not copied.
        view.viewTreeObserver?.removeOnPreDrawListener(this)
        // A height of 0 means not yet measured, e.g. view.height 0 gives WRAP_CONTENT rather than
        // a collapsed ad.
        val height = if (view.height > 0) view.height else ViewGroup.LayoutParams.WRAP_CONTENT
        // Existing params are edited in place; with none, the params class matches the parent,
        // e.g. a LinearLayout parent gets LinearLayout.LayoutParams(MATCH_PARENT, height).
        val params = nativeView.layoutParams?.apply {
            this.height = height
        } ?: when (nativeView.parent) {
            is LinearLayout -> LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            is RelativeLayout -> RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            is FrameLayout -> FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            is CoordinatorLayout -> CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            else -> ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
        nativeView.layoutParams = params
        // True lets this frame draw.
        return true
    }
}
