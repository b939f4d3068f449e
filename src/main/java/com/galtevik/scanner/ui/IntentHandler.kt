package com.galtevik.scanner.ui

import android.content.Intent

/** A tab that acts on the intent its activity was started with. */
interface IntentHandler {
    fun handleIntent(intent: Intent)
}
