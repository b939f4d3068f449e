package com.android.absbase

import android.content.Context
import android.content.SharedPreferences

/** A named preferences file of the app. */
object SharedPrefs {
    @JvmStatic
    fun get(name: String): SharedPreferences = AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE)
}
