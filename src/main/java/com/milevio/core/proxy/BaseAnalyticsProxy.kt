package com.milevio.core.proxy

import android.content.Context
import com.analytics.config.platform.PlatformConfig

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

    /** Whether initialize has set this platform up. */
    var isSetUp: Boolean = false
        private set

    /** A platform calls this with true once its initialize has set it up, and with false on each later call. */
    protected fun setupAnalytics(initialized: Boolean) {
        if (initialized) isSetUp = true
    }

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

        /** The platform's module options (its secret among them). */
        var options: PlatformConfig.Options? = null
            private set

        fun setOptions(options: PlatformConfig.Options?) {
            this.options = options
        }

        /** Whether the platform has applied these settings: prepare() opens a round of applying them, commit() ends it. */
        var isCommitted: Boolean = false
            private set

        fun prepare() {
            isCommitted = false
        }

        fun commit() {
            isCommitted = true
        }
    }
}
