package com.privacy.sdk.core

import android.content.Context
import com.privacy.sdk.core.ui.dialog.PrivacyDialogProvider

/** Holds the app's privacy dialog provider for the process. */
object PrivacyManager {
    var provider: PrivacyDialogProvider? = null
        private set

    @JvmStatic
    fun init(context: Context, provider: PrivacyDialogProvider) {
        this.provider = provider
    }
}
