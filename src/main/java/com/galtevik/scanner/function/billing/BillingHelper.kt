/*
 * Does nothing: initialize, start and stop are empty, and create returns this base instance.
 */
package com.galtevik.scanner.function.billing

import android.content.Context

open class BillingHelper {
    open fun initialize(context: Context, billingEnabled: Boolean) {}
    open fun start() {

    }

    open fun stop() {
    }

    companion object {
        fun create(): BillingHelper {
            return BillingHelper()
        }
    }

}
