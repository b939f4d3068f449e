package com.android.absbase.helper

import android.content.Context
import android.os.StrictMode
import android.webkit.WebView

/** Debug aids: web pages can be inspected, and slow work on the main thread is logged. */
class DebugTools private constructor() {
    fun init(context: Context) {
        WebView.setWebContentsDebuggingEnabled(true)
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
    }

    companion object {
        private val tools = DebugTools()

        @JvmStatic
        fun getInstance(): DebugTools = tools
    }
}
