/*
 * Registers a receiver for one action on the application context.
 */
package com.android.billing.compat.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

/** Billing broadcasts inside the app: a receiver for one action, not exported. */
object BillingCompat {
    @JvmStatic
    fun register(context: Context, action: String, receiver: BroadcastReceiver) {
        val appContext = context.applicationContext
        // From Android 13 the RECEIVER_NOT_EXPORTED flag keeps other apps' broadcasts out; older
        // versions take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) appContext.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        else appContext.registerReceiver(receiver, IntentFilter(action))
    }
}
