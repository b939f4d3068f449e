/*
 * Sets up the bottom-sheet dialog window each time the fragment starts. The sheet is made
 * non-hideable, sized by getSheetHeight, peeked at getPeekHeight, given a transparent background
 * and dimmed by dimAmount. Subclasses must supply isCanceledOnTouchOutside and may override the
 * heights and the dim.
 */
package com.galtevik.scanner.dialog

import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.android.absbase.utils.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galtevik.scanner.R
import com.galtevik.scanner.utils.WindowUtils

abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    private var cache: HashMap<Any, Any>? = null

    /**
     * Runs after super.onStart so the dialog's window exists; with no window nothing is
     * configured.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            WindowUtils.setupWindow(window)
            val sheetHeight = getSheetHeight()
            dialog?.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
            window.setGravity(Gravity.BOTTOM)
            // Material's sheet container; its layout height is replaced so the sheet occupies
            // getSheetHeight rather than wrapping content.
            val v = window.findViewById<View>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from<View>(v)
            behavior.isHideable = false
            val params = v.layoutParams
            params.height = sheetHeight
            v.layoutParams = params
            v.setBackgroundResource(R.color.transparent)
            behavior.peekHeight = getPeekHeight()

            val windowParams = window.attributes
            windowParams.dimAmount = dimAmount
            // The flag is ORed in so dimAmount takes effect; the default of 0.0 gives no visible
            // dim.
            windowParams.flags = windowParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window.attributes = windowParams
        }
    }

    abstract val isCanceledOnTouchOutside: Boolean

    open fun clearCache() {
        cache?.clear()
    }

    open val dimAmount: Float
        get() = 0.0f

    open fun getSheetHeight(): Int {
        // Eighty percent of screen height, e.g. a 2000 px screen gives 1600; the peek height below
        // gives 800.
        return (ScreenUtils.getScreenHeight() * 0.8).toInt()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    open fun getPeekHeight(): Int {
        return (ScreenUtils.getScreenHeight() * 0.4).toInt()
    }
}
