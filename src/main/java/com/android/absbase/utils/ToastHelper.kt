package com.android.absbase.utils

import android.widget.Toast
import com.android.absbase.AppContext

object ToastHelper {
    /** A short toast on the application context; call it on the main thread. */
    @JvmStatic
    fun show(text: String) {
        Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show()
    }
}
