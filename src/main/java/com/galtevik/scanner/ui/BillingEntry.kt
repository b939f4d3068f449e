package com.galtevik.scanner.ui

import android.app.Activity
import android.content.Context
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.function.billing.BillingManager
import com.milevio.StatisticsReporter

class BillingEntry {

    companion object Launcher {

        @JvmStatic
        fun startBilling(context: Context, enter: String) {
            // Opens the premium dialog, then logs the entry point with the current banner style.
            BillingManager.showPremiumDialog(context, enter)
            StatisticsReporter.logEvent("inapp_billing_ui", "enter", enter, "ageBannerStyle", ScannerPrefs.subscriptionBannerStyle.toString())
        }

        /**
         * Like startBilling, but the dialog is given the activity class for the result.
         */
        fun startBillingForResult(context: Context, entrance: String, resultActivityClass: Class<out Activity>) {
            BillingManager.showPremiumDialogWithResult(context, entrance, resultActivityClass)
            StatisticsReporter.logEvent("inapp_billing_ui", "enter", entrance, "ageBannerStyle", ScannerPrefs.subscriptionBannerStyle.toString())
        }
    }
}
