package com.android.absbase.helper.log

/** Turns the base library's info and debug output on in any build. */
object LogSettings {
    private var debug = false

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun isDebug(): Boolean = debug
}
