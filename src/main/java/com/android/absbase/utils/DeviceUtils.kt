package com.android.absbase.utils

import android.content.Context
import android.provider.Settings

object DeviceUtils {
    /** The device's Android id, the id to use when no advertising id can be had. */
    @JvmStatic
    fun getFallbackId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
