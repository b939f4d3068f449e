package com.galtevik.scanner.function.setup

import android.content.Context
import android.preference.PreferenceManager
import com.galtevik.scanner.R

/** Sets up the app's features: the settings start from the defaults of their screen. */
object FeatureSetup {
    @Suppress("DEPRECATION")
    fun init(context: Context) {
        PreferenceManager.setDefaultValues(context, R.xml.setting_preferences, false)
    }
}
