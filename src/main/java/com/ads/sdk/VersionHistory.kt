package com.ads.sdk

import com.android.absbase.utils.Prefs

/** When each version of the app was first launched on this device. */
object VersionHistory {
    private const val PREFIX = "version_first_launch_"

    /** The first launch of that version code, or -1 when it never ran here. */
    @JvmStatic
    fun getFirstLaunchTime(versionCode: Int): Long = Prefs.get().getLong(PREFIX + versionCode, -1L)

    /** Notes this launch of the version, unless an earlier one is noted. */
    @JvmStatic
    fun recordLaunch(versionCode: Int) {
        if (getFirstLaunchTime(versionCode) == -1L) Prefs.get().putLong(PREFIX + versionCode, System.currentTimeMillis())
    }
}
