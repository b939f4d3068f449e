/*
 * Adapts BaseAnalyticsProxy calls to AnalyticsManager. initialize sets the log level in debug
 * mode, runs settings.prepare and then settings.commit, and only after that initializes
 * AnalyticsManager. Every report and page method calls setupAnalytics(false) first.
 */
package com.hw.analytics

import android.content.Context
import android.os.Bundle
import com.android.absbase.helper.log.ErrorLogger
import com.milevio.core.proxy.BaseAnalyticsProxy
import com.milevio.core.proxy.BaseAnalyticsProxy.Options

class HWAnalyticsProxy(options: Options) : BaseAnalyticsProxy(options) {

    override fun getProxyName(): String {
        return HWAnalyticsProxy::class.java.name
    }

    override fun initialize(appContext: Context) {
        if (settings.isDebugEnabled) {
            AnalyticsManager.setLogLevel()
        }
        settings.prepare()
        settings.commit()

        AnalyticsManager.initialize()
        setupAnalytics(true)
    }

    override fun reportEvent(eventName: String?) {
        setupAnalytics(false)
        // setupAnalytics has already run by this point, even when eventName is null.
        eventName ?: return
        if (settings.isDebugEnabled) {
            ErrorLogger.log(TAG, eventName)
        }
        // With no pairs given, the event is sent with an empty bundle.
        AnalyticsManager.reportEventPairs(eventName)
    }

    override fun reportEvent(eventName: String?, attributes: MutableMap<String, String>) {
        setupAnalytics(false)
        eventName ?: return
        if (settings.isDebugEnabled) {
            // In debug mode the attributes are logged as name[k1=v1,k2=v2,], with a trailing comma
            // after the last pair.
            var attributesText = StringBuffer()
            attributes.forEach {
                attributesText.append("${it.key}=${it.value},")
            }
            ErrorLogger.log(TAG, "$eventName[$attributesText]")
        }
        val bundle = Bundle()
        attributes.forEach {
            bundle.putString(it.key, it.value)
        }
        AnalyticsManager.reportEvent(eventName, bundle)
    }

    /**
     * Page starts send no event to AnalyticsManager, and the pageName argument is not used.
     */
    override fun onPageStart(pageName: String?) {
        setupAnalytics(false)
    }

    override fun onPageStart(pageName: String?, attributes: MutableMap<String, String>) {
        setupAnalytics(false)
    }

    companion object {
        private val TAG = HWAnalyticsProxy::class.java.name
    }
}
