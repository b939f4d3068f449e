package com.android.absbase.utils

import android.content.Context
import android.content.SharedPreferences
import com.android.absbase.AppContext
import com.android.absbase.SharedPrefs

/**
 * The app's one key/value store, on the default SharedPreferences file "absprefs".
 * get(), getInstance(), instance() and store() all hand back the same store.
 */
class Prefs private constructor(private val sp: SharedPreferences) {

    fun getLong(key: String, default: Long): Long = sp.getLong(key, default)

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    fun getInt(key: String, default: Int): Int = sp.getInt(key, default)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getString(key: String, default: String?): String? = sp.getString(key, default)

    fun readString(key: String, default: String?): String? = getString(key, default)

    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /** Reads a value of the default's type. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T = when (default) {
        is Long -> sp.getLong(key, default)
        is Int -> sp.getInt(key, default)
        is Boolean -> sp.getBoolean(key, default)
        is Float -> sp.getFloat(key, default)
        else -> sp.getString(key, default as String?)
    } as T

    fun <T> read(key: String, default: T): T = get(key, default)

    /** Writes a value of its own type. */
    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            is Long -> editor.putLong(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }

    companion object {
        @JvmStatic
        fun store(): Prefs = Prefs(AppContext.get().getSharedPreferences("absprefs", Context.MODE_PRIVATE))

        @JvmStatic
        fun get(): Prefs = store()

        /** A store on the preferences file of that name. */
        @JvmStatic
        fun get(name: String): Prefs = Prefs(AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE))

        @JvmStatic
        fun getInstance(): Prefs = store()

        @JvmStatic
        fun instance(): Prefs = store()

        /** The app's preferences file of that name. */
        @JvmStatic
        fun getInstance(name: String): SharedPreferences = SharedPrefs.get(name)
    }
}
