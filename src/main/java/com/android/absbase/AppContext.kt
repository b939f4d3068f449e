package com.android.absbase

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.android.absbase.utils.ProcessUtils

/**
 * The application and its context, set once by the Application's onCreate through init.
 */
object AppContext {
    private lateinit var application: Application

    @JvmStatic
    fun init(app: Application) {
        application = app
    }

    @JvmStatic
    fun getApplication(): Application = application

    @JvmStatic
    fun get(): Context = application.applicationContext ?: application

    @JvmStatic
    fun getContext(): Context = get()

    @JvmStatic
    fun getAppContext(): Context = get()

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = get().packageManager.getPackageInfo(get().packageName, 0).versionCode

    @JvmStatic
    fun getVersionName(): String = get().packageManager.getPackageInfo(get().packageName, 0).versionName ?: ""

    /** The product the app is to the strategy server: its package. */
    @JvmStatic
    fun getProductNo(): String = get().packageName

    @JvmStatic
    fun getBuildNumber(): Int = getVersionCode()

    @JvmStatic
    fun getCachePath(): String = get().cacheDir.absolutePath

    /** A setting from the manifest's meta-data, or null. */
    @JvmStatic
    fun getMetaData(name: String): String? =
        get().packageManager.getApplicationInfo(get().packageName, PackageManager.GET_META_DATA).metaData?.getString(name)

    @JvmStatic
    fun isMainProcess(): Boolean = ProcessUtils.isMainProcess(get())
}
