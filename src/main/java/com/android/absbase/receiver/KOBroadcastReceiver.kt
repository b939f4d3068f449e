/*
 * Forwards each received broadcast to KochavaTracker as an event named by its action.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oblara.core.attribution.kochava.KochavaTracker

/** Purchase-state broadcasts, with their extras, as Kochava events. */
class KOBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras
        // Broadcasts without an action are dropped; without extras the event gets null.
        KochavaTracker.trackEvent(intent.action ?: return, extras?.keySet()?.associateWith { extras.get(it) })
    }
}
