/*
 * A non-cancelable progress dialog with an optional timeout. show starts a timer on the main
 * looper; if the dialog is still showing when it fires, onTimeout runs and then dismiss, which
 * also calls onDismiss.
 */
package com.android.absbase.ui.widget.loading

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar

/** A spinner shown while an ad loads; after timeout ms still showing, it tells onTimeout and closes. */
class LoadingDialog(context: Context) : Dialog(context) {
    private val handler = Handler(Looper.getMainLooper())
    private var timeout = 0L
    private var listener: Listener? = null
    private val timeoutTask = Runnable {
        if (isShowing) {
            listener?.onTimeout()
            dismiss()
        }
    }

    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }

    fun setTimeout(timeout: Long) {
        this.timeout = timeout
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun show() {
        super.show()
        listener?.onShow()
        // Clearing first keeps a repeated show from running two timers; a timeout of 0 or less
        // sets none.
        handler.removeCallbacks(timeoutTask)
        if (timeout > 0) handler.postDelayed(timeoutTask, timeout)
    }

    override fun dismiss() {
        handler.removeCallbacks(timeoutTask)
        // Read before super.dismiss clears it, so onDismiss fires once.
        val wasShowing = isShowing
        super.dismiss()
        if (wasShowing) listener?.onDismiss()
    }

    interface Listener {
        fun onShow()
        fun onDismiss()
        fun onTimeout()
    }
}
