package com.android.absbase.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.android.absbase.helper.log.ErrorLogger

object BrowserUtils {
    /** Opens the url in the user's browser; false when no app can open it. */
    @JvmStatic
    fun openUrl(context: Context, url: String): Boolean {
        return try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.e("BrowserUtils", "no browser for $url")
            false
        }
    }
}
