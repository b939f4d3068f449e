/*
 * Detects whether the display has a notch and records its height in shared object state that
 * callers read through the getters. On Android P and newer, applyNotchMode uses the platform
 * cutout mode and fills in the height later from a posted runnable. On O up to but not including
 * P, it uses vendor-specific checks chosen by matching the device brand. These checks rely on
 * reflection, system properties and settings, and any failure in them falls back to "no notch".
 * applyVendorNotch offers a separate brand-driven path. For two of the brand branches it only adds
 * window flags and does not update the detection state.
 */
package com.android.displaycutout

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.Window
import android.view.WindowManager
import java.util.Locale

object NotchHelper {

    /**
     * 华为FLAG
     */
    private val hwNotchFlag = 0x00010000
    /**
     * In applyNotchMode, a notch is only recorded when this secure setting reads 0. A missing
     * setting also counts as 0.
     */
    private val notchStatusKey = "display_notch_status"

    /**
     * 刘海或水滴屏尺寸
     */
    private var notchHeight = 0

    /**
     * Stays 0 until a detection path sets it. applyNotchMode resets only the detected flag, not
     * this value, so a height set by an earlier call can remain.
     */
    fun getNotchHeight() = notchHeight

    fun setNotchHeight(height: Int) {
        notchHeight = height
    }

    /**
     * 是否存在刘海或水滴屏
     */
    private var notchDetected = false

    fun setNotchDetected(notchDetected: Boolean) {
        NotchHelper.notchDetected = notchDetected
    }

    fun isNotchDetected() = notchDetected

    /**
     * On P and newer the result is asynchronous: right after this call isNotchDetected() is still
     * false, and it only becomes true once the posted runnable has run.
     */
    fun applyNotchMode(window: Window?, context: Context) {
        // Cleared first so that any path that matches nothing, including SDK levels below O, ends
        // with no notch detected.
        notchDetected = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window ?: return
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
            // Read the cutout height once the decor view has its insets
            val decorView = window.decorView
            // Posting defers the read until the decor view has been laid out. Before that,
            // rootWindowInsets can be null and the runnable then records nothing.
            decorView.post(NotchPostRunnable(decorView))
        } else if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && Build.VERSION_CODES.P > Build.VERSION.SDK_INT) {
            // Brand matching is case-insensitive and by substring, and the first matching branch
            // wins.
            val lowerBrand = Build.BRAND.lowercase(Locale.getDefault())
            if (lowerBrand.contains("xiaomi")) {
                // Both conditions are needed: the system property must be 1 and the global setting
                // must not be 1. A missing setting defaults to 0 and passes the second check.
                if (getSystemPropertyInt("ro.miui.notch", 0) == 1
                    && Settings.Global.getInt(context.contentResolver, "force_black", 0) != 1) {
                    notchDetected = true
                    // Can be 0 even though a notch was detected, when the system dimen resource
                    // does not exist.
                    notchHeight = getNotchHeightPx(context)
                }
            } else if (lowerBrand.contains("oppo")) {
                applyOppoNotch(context)
            } else if (lowerBrand.contains("vivo")) {
                applyVivoNotch(context)
            } else if (lowerBrand.contains("huawei") || lowerBrand.contains("honor")) {
                if (hasHuaweiNotch(context)) {
                    if (Settings.Secure.getInt(context.contentResolver, notchStatusKey, 0) == 0) {
                        notchDetected = true
                        // Uses element 1 of the returned size array. If the reflective call fails,
                        // the default {0, 0} yields a height of 0.
                        notchHeight = getHuaweiNotchSize(context)[1]
                    }
                }
            } else {
                applyDefault()
            }
        }
    }

    private fun applyDefault() {

    }

    /**
     * Does the same window change as the first step of applyNotchMode, but leaves notchDetected
     * and notchHeight untouched.
     */
    @TargetApi(Build.VERSION_CODES.P)
    fun enableCutoutMode(window: Window?) {
        window ?: return
        val lp = window.attributes
        lp.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = lp
    }

    /**
     * Not gated by SDK level. Unlike applyNotchMode, the first and fourth brand branches only
     * change window flags and never set the detection state.
     */
    fun applyVendorNotch(window: Window?, context: Context) {
        val lowerBrand = Build.BRAND.lowercase(Locale.getDefault())
        if (lowerBrand.contains("xiaomi")) {
            applyXiaomiNotch(window, context)
        } else if (lowerBrand.contains("oppo")) {
            applyOppoNotch(context)
        } else if (lowerBrand.contains("vivo")) {
            applyVivoNotch(context)
        } else if (lowerBrand.contains("huawei") || lowerBrand.contains("honor")) {
            applyHuaweiNotch(window, context)
        } else {
            applyDefault()
        }
    }

    private fun applyXiaomiNotch(window: Window?, context: Context) {
        if (getSystemPropertyInt("ro.miui.notch", 0) == 1) {
            addExtraNotchFlags(window)
        }
    }

    private fun applyHuaweiNotch(window: Window?, context: Context) {
        if (hasHuaweiNotch(context)) {
            addHuaweiFlags(window)
        }
    }

    private fun applyOppoNotch(context: Context) {
        if (hasOppoNotch(context)) {
            notchDetected = true
            // Uses a fixed height of 80 instead of measuring the cutout; the same value is used in
            // applyVivoNotch.
            notchHeight = 80
        }
    }

    private fun applyVivoNotch(context: Context) {
        if (hasFtFeatureNotch(context)) {
            notchDetected = true
            notchHeight = 80
        }
    }

    /**
     * The flag is applied through a wrapper around the same LayoutParams object, and reassigning
     * window.attributes is what pushes the change to the window. If any reflective step throws,
     * the assignment is skipped and the window stays as it was.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun addHuaweiFlags(window: Window?) {
        window ?: return
        val lp = window.attributes
        try {
            val layoutParamsExCls = Class
                .forName("com.huawei.android.view.LayoutParamsEx")
            val layoutParamsExConstructor = layoutParamsExCls.getConstructor(
                WindowManager.LayoutParams::class.java
            )
            val layoutParamsExObj = layoutParamsExConstructor.newInstance(lp)

            val method = layoutParamsExCls.getMethod("addHwFlags", Int::class.javaPrimitiveType)
            method.invoke(layoutParamsExObj, hwNotchFlag)
            window.attributes = lp
        } catch (e: Exception) {
        }

    }

    private fun hasHuaweiNotch(context: Context): Boolean {
        return try {
            val classLoader = context.classLoader
            val mHwNotchSizeUtilClass =
                classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            // The receiver passed to invoke is ignored for a static method. Catching Throwable
            // means a missing class or method yields false instead of a crash.
            mHwNotchSizeUtilClass.getMethod("hasNotchInScreen").invoke(mHwNotchSizeUtilClass) as Boolean
        } catch (throwable: Throwable) {
            false
        }

    }

    private fun getHuaweiNotchSize(context: Context): IntArray {
        val defaultSize = intArrayOf(0, 0)
        return try {
            val classLoader = context.classLoader
            val mHwNotchSizeUtilClass =
                classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            mHwNotchSizeUtilClass.getMethod("getNotchSize").invoke(mHwNotchSizeUtilClass) as IntArray
        } catch (throwable: Throwable) {
            defaultSize
        }

    }

    /**
     * The feature id passed below is checked as given. Any failure to load or call the class
     * counts as no notch.
     */
    private fun hasFtFeatureNotch(context: Context): Boolean {
        return try {
            val classLoader = context.classLoader
            val ftFeatureClass = classLoader.loadClass("android.util.FtFeature")
            ftFeatureClass.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
                .invoke(ftFeatureClass, 0x00000020) as Boolean
        } catch (ignored: Throwable) {
            false
        }

    }

    private fun hasOppoNotch(context: Context): Boolean {
        return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    private fun addExtraNotchFlags(window: Window?) {
        try {
            // A missing method, or a null window (invoke then throws NullPointerException), is
            // caught, and nothing changes.
            val method = Window::class.java.getMethod("addExtraFlags", Int::class.javaPrimitiveType)
            method.invoke(window, 0x00000700)
        } catch (e: Exception) {
        }

    }

    private fun getNotchHeightPx(context: Context): Int {
        // getIdentifier returns 0 when no such resource exists, and this method then returns 0.
        val resourceId = context.resources.getIdentifier("notch_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * The value is read from the hidden SystemProperties class via reflection. Any failure returns
     * defaultValue, so with a default of 0 a missing property never passes the "== 1" check.
     */
    private fun getSystemPropertyInt(key: String, defaultValue: Int): Int {
        var result = defaultValue
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            result = get.invoke(null, key, defaultValue) as Int
        } catch (e: Throwable) {
        }

        return result
    }
}
