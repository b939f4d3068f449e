/*
 * Forwards system time and date change broadcasts to one listener; register stores the listener
 * and subscribes this receiver on the application context for both actions.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.android.absbase.AppContext

class TimeChangedReceiver : BroadcastReceiver() {

    /**
     * Only the latest listener is kept, and any later setListener or register call replaces it.
     * Broadcasts that arrive before a listener is set are dropped.
     */
    private var listener: TimeChangeListener? = null

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        if (listener != null)
            listener!!.onTimeChanged()
    }

    fun setListener(changeListener: TimeChangeListener) {
        this.listener = changeListener
    }

    fun register(changeListener: TimeChangeListener) {
        setListener(changeListener)
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        filter.addAction(Intent.ACTION_DATE_CHANGED)
        AppContext.get().registerReceiver(this, filter)
    }

    interface TimeChangeListener {
        /**
         * Invoked when the system date or time is changed
         */
        fun onTimeChanged()
    }

}
