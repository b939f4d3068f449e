package com.galtevik.scanner.ui

import android.app.Activity
import android.content.Context
import com.galtevik.scanner.function.billing.BillingManager

class BillingEntry {

    companion object Launcher {

        @JvmStatic
        fun startBilling(context: Context, enter: String) {
            // Opens the premium dialog, which logs the entry point with the current banner style.
            BillingManager.showPremiumDialog(context, enter)
        }

        /**
         * Like startBilling, but the dialog is given the activity class for the result.
         */
        fun startBillingForResult(context: Context, entrance: String, resultActivityClass: Class<out Activity>) {
            BillingManager.showPremiumDialogWithResult(context, entrance, resultActivityClass)
        }
    }
}
