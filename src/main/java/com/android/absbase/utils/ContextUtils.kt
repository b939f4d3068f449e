package com.android.absbase.utils

import android.content.Context
import com.android.absbase.helper.log.ErrorLogger

object ContextUtils {
    /**
     * Called when a service tells that the user took back the app's access. The caller has
     * already dropped the access; this records why, always, as an error line.
     */
    @JvmStatic
    fun revokeAccess(context: Context, reason: String) {
        ErrorLogger.e(context.packageName, reason)
    }
}
