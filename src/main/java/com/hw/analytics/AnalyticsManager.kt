/*
 * Wraps a single HiAnalytics instance for event reporting and sets up AGConnect crash collection.
 * initialize has to run first, because it stores the instance that both report methods use. It
 * also starts an asynchronous AAID lookup whose listeners write the result back into this object.
 */
package com.hw.analytics

import android.os.Bundle
import android.util.Log
import com.android.absbase.AppContext
import com.android.absbase.helper.log.ErrorLogger
import com.huawei.agconnect.AGConnectInstance
import com.huawei.agconnect.crash.AGConnectCrash
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.huawei.hms.analytics.HiAnalyticsTools
import com.hw.huawei.HuaweiAppHelper

object AnalyticsManager {
    private val TAG = AnalyticsManager::class.java.name
    /**
     * Null until initialize runs, so events reported before then are dropped without an error.
     */
    private var analyticsInstance: HiAnalyticsInstance? = null
    /**
     * Filled only when the AAID task succeeds, so it stays null until then and after a failure.
     */
    private var aaid: String? = null

    fun initialize(enableLog: Boolean = false) {
        HuaweiAppHelper.getAppId()
        if (enableLog) {
            HiAnalyticsTools.enableLog()
        }
        // get aaid through getAAID
        val hiAnalyticsInstance = HiAnalytics.getInstance(AppContext.getContext())
        analyticsInstance = hiAnalyticsInstance
        hiAnalyticsInstance.getAAID().addOnSuccessListener(AaidSuccessListener).addOnFailureListener(AaidFailureListener(enableLog))

        // Checked first so that a second initialize does not initialize AGConnect again.
        if (AGConnectInstance.getInstance() == null) {
            AGConnectInstance.initialize(AppContext.getContext())
        }

        AGConnectCrash.getInstance().enableCrashCollection(true)
    }

    private object AaidSuccessListener : OnSuccessListener<String> {
        override fun onSuccess(result: String?) {
            onAaidReceived(result)
        }

        fun onAaidReceived(aaid: String?) {
            AnalyticsManager.aaid = aaid
        }
    }

    private class AaidFailureListener(private val enableLog: Boolean) : OnFailureListener {
        override fun onFailure(e: Exception) {
            // Failures are logged only when initialize was called with enableLog set.
            if (enableLog) {
                ErrorLogger.log(TAG, "hw get aaid error: ${e.message}")
            }
        }
    }

    /**
     * HWAnalyticsProxy calls this without an argument, so debug mode uses level Log.DEBUG.
     */
    fun setLogLevel(level: Int = Log.DEBUG) {
        HiAnalyticsTools.enableLog(level);
    }

    fun reportEvent(event: String, bundle: Bundle) {
        analyticsInstance?.onEvent(event, bundle)
    }

    fun reportEventPairs(event: String, vararg keyAndValue: String) {
        val bundle = Bundle()
        // Arguments are read as key/value pairs, and a trailing key without a value is skipped.
        // For example, ("a", "1", "b") puts only a=1 into the bundle.
        for (index in keyAndValue.indices step 2) {
            val key = keyAndValue.getOrNull(index) ?: continue
            val value = keyAndValue.getOrNull(index + 1) ?: continue
            bundle.putString(key, value)
        }
        analyticsInstance?.onEvent(event, bundle)
    }
}
