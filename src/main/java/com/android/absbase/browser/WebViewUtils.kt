package com.android.absbase.browser

import android.webkit.WebView

object WebViewUtils {
    /** Pauses the page; a page that is going away also stops loading and playing. */
    @JvmStatic
    fun onPause(webView: WebView, finishing: Boolean) {
        webView.onPause()
        if (finishing) {
            webView.stopLoading()
            webView.loadUrl("about:blank")
        }
    }
}
