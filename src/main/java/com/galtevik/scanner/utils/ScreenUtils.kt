package com.galtevik.scanner.utils

/** The screen helpers of the base library, under the app's name. */
typealias ScreenUtils = com.android.absbase.utils.ScreenUtils
