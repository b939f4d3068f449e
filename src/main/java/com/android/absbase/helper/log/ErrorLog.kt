package com.android.absbase.helper.log

/** The base library's logger under the name the app records errors with. */
typealias ErrorLog = ErrorLogger
