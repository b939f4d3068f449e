/*
 * A full-screen activity showing one web page: start puts the URL and placement into the intent,
 * and onCreate loads that URL into a plain WebView that fills the window.
 */
package com.android.absbase.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

/** The FunAd URL interstitial: the ad's page over the whole screen; back closes it. */
class FunAdInterstitial : Activity() {
    fun getUrl(): String? = intent.getStringExtra(EXTRA_URL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = WebView(this)
        setContentView(page)
        // Without a url extra the page stays blank.
        getUrl()?.let { page.loadUrl(it) }
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_PLACEMENT = "placement"

        @JvmStatic
        fun start(context: Context, url: String, placement: String?) {
            // NEW_TASK lets start run from a non-activity context.
            context.startActivity(Intent(context, FunAdInterstitial::class.java).putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_PLACEMENT, placement).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
