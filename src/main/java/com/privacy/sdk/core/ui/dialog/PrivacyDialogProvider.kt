package com.privacy.sdk.core.ui.dialog

/** What the privacy dialog shows: the app's privacy info and the two layouts of the dialog. */
class PrivacyDialogProvider(val config: Config) {

    class Config(val appId: String) {
        var privacyInfo: Any? = null
            private set
        var layout: Int = 0
            private set
        var recommendLayout: Int = 0
            private set

        fun setPrivacyInfo(info: Any?): Config {
            privacyInfo = info
            return this
        }

        fun setLayout(layoutId: Int): Config {
            layout = layoutId
            return this
        }

        fun setRecommendLayout(layoutId: Int): Config {
            recommendLayout = layoutId
            return this
        }
    }
}
