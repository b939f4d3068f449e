package com.android.absbase.utils

/** The date helpers under the name the app's prefs use. */
typealias DateUtils = TimeUtils
