/*
 * Shows AlertDialogs whose window content is a caller-supplied layout. The first helper sets that
 * layout and hands the dialog and window to a setup callback; the second builds on it with a fixed
 * title, detail and two-button layout whose buttons dismiss the dialog before calling optional
 * listeners.
 */
package com.huawei.compat.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.absbase.utils.ResourceHelper
import com.android.hw.compat.R

/**
 * layoutId is set as the content of the dialog window.
 */
internal fun showAlertDialog(
    context: Context,
    layoutId: Int,
    isTranslucentBackground: Boolean = false,
    initView: (dialog: Dialog, window: Window) -> Unit) {
    val dialog: Dialog = AlertDialog.Builder(context).create()
    val window = dialog.window
    // Shown before the layout is set, because AlertDialog installs its own content when first
    // shown and would replace an earlier one.
    dialog.show()
    if (null != window) {
        window.setContentView(layoutId)
        if (isTranslucentBackground) window.setBackgroundDrawable(
            ResourceHelper.getDrawable(R.drawable.alert_window_translate))
        // Setup runs only when the dialog has a window.
        initView(dialog, window)
    }
    // Back dismisses the dialog, but touches outside it do not.
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(false)
}

internal fun showAlertDialog(
    context: Context,
    detailText: Int,
    okText: Int,
    cancelText: Int,
    titleText: Int = R.string.hw_account_dlg_title,
    cancelListener: View.OnClickListener? = null,
    okListener: View.OnClickListener? = null) {
    showAlertDialog(context, R.layout.hw_layout_alert_dialog, false,
            { dlg: Dialog, window: Window ->
                window.findViewById<TextView>(R.id.title).setText(titleText)
                window.findViewById<TextView>(R.id.detail).setText(detailText)
                val btnNegative = window.findViewById<TextView>(R.id.btn_cancel)
                btnNegative.setText(cancelText)
                btnNegative.setOnClickListener {
                    // Dismissed before the listener runs, which may be null.
                    dlg.dismiss()
                    cancelListener?.onClick(btnNegative)
                }
                val positiveView = window.findViewById<TextView>(R.id.btn_ok)
                positiveView.setText(okText)
                positiveView.setOnClickListener {
                    dlg.dismiss()
                    okListener?.onClick(positiveView)
                }
            })
}
