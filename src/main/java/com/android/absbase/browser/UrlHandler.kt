package com.android.absbase.browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** The ways a web page's link can be opened; each action tells whether it took the link. */
object UrlHandler {
    fun interface Action {
        fun handle(context: Context, url: String): Boolean
    }

    private fun open(context: Context, intent: Intent): Boolean = try {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }

    /** Links of other apps' schemes (market:, mailto:, ...). */
    fun schemeAction() = Action { context, url ->
        val scheme = Uri.parse(url).scheme
        scheme != null && scheme !in setOf("http", "https", "about", "tel", "intent") &&
                open(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** about: pages stay in the web view. */
    fun aboutAction() = Action { _, url -> url.startsWith("about:") }

    /** tel: links open the dialer. */
    fun phoneAction() = Action { context, url -> url.startsWith("tel:") && open(context, Intent(Intent.ACTION_DIAL, Uri.parse(url))) }

    /** Links marked for the browser (?external=1) open there. */
    fun browserAction() = Action { context, url ->
        Uri.parse(url).getQueryParameter("external") == "1" && open(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Other web links stay in the in-app page. */
    fun inAppAction() = Action { _, url -> url.startsWith("http://") || url.startsWith("https://") }

    /** intent: links start the app they name. */
    fun deepLinkAction() = Action { context, url ->
        url.startsWith("intent:") && open(context, Intent.parseUri(url, Intent.URI_INTENT_SCHEME))
    }
}
