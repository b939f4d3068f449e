package com.milevio.core.proxy

import android.content.Context

/**
 * An analytics platform that Analytics hands its events to (Analytics.Platform is this type).
 */
abstract class BaseAnalyticsProxy(val settings: Options) {

    abstract fun getProxyName(): String

    abstract fun initialize(appContext: Context)

    abstract fun reportEvent(eventName: String?)

    abstract fun reportEvent(eventName: String?, attributes: MutableMap<String, String>)

    abstract fun onPageStart(pageName: String?)

    abstract fun onPageStart(pageName: String?, attributes: MutableMap<String, String>)

    /** A platform's settings: app key, whether it is on, and whether it logs for debugging. */
    open class Options(private val debug: Boolean) {
        var appKey: String? = null
            private set
        var isEnabled: Boolean = false
            private set
        val isDebugEnabled: Boolean get() = debug

        fun isDebug(): Boolean = debug

        fun setAppKey(key: String?) {
            appKey = key
        }

        fun setEnabled(enabled: Boolean) {
            isEnabled = enabled
        }
    }
}
