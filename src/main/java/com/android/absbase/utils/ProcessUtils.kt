/*
 * Finds the current process's name, from Application.getProcessName on API 28 and up, or else by
 * matching this pid among the running processes.
 */
package com.android.absbase.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessUtils {
    @JvmStatic
    fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    /** The main process is the one named after the package; others carry a ":suffix". */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val name = getProcessName(context)
        // An unknown name counts as the main process, so main-only setup still runs when the
        // lookup fails.
        return name == null || name == context.packageName
    }
}
