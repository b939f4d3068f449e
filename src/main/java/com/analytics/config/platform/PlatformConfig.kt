package com.analytics.config.platform

/** The analytics platforms' module settings. */
object PlatformConfig {
    /** A module's settings: whether it is on, its secret, and whether it logs for debugging. */
    class Options @JvmOverloads constructor(val isDebug: Boolean = false) {
        var isEnabled = false
            private set
        var secret: String? = null
            private set

        fun setEnabled(enabled: Boolean) {
            isEnabled = enabled
        }

        fun setSecret(secret: String?) {
            this.secret = secret
        }
    }
}
