package com.dorbetor.core

import com.android.absbase.utils.AbsUtils

/** The app's settings under the rule configs' name: a limited build is a restricted one. */
class AppSettings private constructor() {
    val isLimited: Boolean
        get() = AbsUtils.isRestricted()

    companion object {
        private val settings = AppSettings()

        @JvmStatic
        fun instance(): AppSettings = settings
    }
}
