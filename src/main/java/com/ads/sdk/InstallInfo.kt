package com.ads.sdk

import com.android.absbase.AppContext

/** When the app was first installed, and how many whole days ago. */
object InstallInfo {
    @JvmStatic
    fun getInstallTime(): Long = AppContext.get().packageManager.getPackageInfo(AppContext.get().packageName, 0).firstInstallTime

    @JvmStatic
    fun getInstallDay(): Int = ((System.currentTimeMillis() - getInstallTime()) / (24 * 3600 * 1000L)).toInt()
}
