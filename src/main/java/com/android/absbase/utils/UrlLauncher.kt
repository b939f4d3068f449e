package com.android.absbase.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object UrlLauncher {
    /** Opens url in the app that views it (the browser); newTask when context is not an activity. */
    @JvmStatic
    fun launch(context: Context, url: String, newTask: Boolean) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
