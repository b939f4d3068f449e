package com.android.absbase

import android.content.SharedPreferences
import com.android.absbase.utils.Prefs

/** The app's preferences under another name: flags in the one Prefs store, or a named file. */
object PrefsStore {
    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean = Prefs.get().getBoolean(key, default)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = Prefs.get().putBoolean(key, value)

    @JvmStatic
    fun getPrefs(name: String): PrefsFile = PrefsFile(SharedPrefs.get(name))

    class PrefsFile(private val sp: SharedPreferences) {
        fun getLong(key: String, default: Long): Long = sp.getLong(key, default)

        fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

        fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    }
}
