/*
 * Reads device, build, app and network details from Android system services and Build constants,
 * each through its own getter. Most getters catch their own failures and return a placeholder
 * instead, and collectDeviceInfo gathers them into one flat map with string keys.
 */
package com.velraria

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager

import java.io.File
import java.util.TimeZone

@Suppress("MemberVisibilityCanBePrivate")
object DeviceInfo {

  /**
   * Returns the default display's width by height in pixels, e.g. "1080x1920", or "0x0" if the
   * window service cannot be read.
   */
  fun getScreenResolution(context: Context): String {
    return try {
      val metrics = DisplayMetrics()
      val wm = context.getSystemService(Context.WINDOW_SERVICE)
        as WindowManager
      wm.defaultDisplay.getMetrics(metrics)
      "${metrics.widthPixels}x${metrics.heightPixels}"
    } catch (e: Exception) {
      e.printStackTrace()
      return "0x0"
    }
  }

  fun getAndroidId(context: Context): String? {
    return try {
      Settings.Secure.getString(context.contentResolver, Settings.Secure
          .ANDROID_ID)
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  /**
   * An unknown package or a null version name gives an empty string.
   */
  fun getAppVersionName(context: Context): String {
    val packageManager = context.packageManager
    var packInfo: PackageInfo? = null
    try {
      packInfo = packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }

    return packInfo?.versionName ?: ""
  }

  /**
   * Unlike the version name, a lookup failure here is not caught and reaches the caller.
   */
  fun getAppVersionCode(context: Context): Int {
    val packInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    return packInfo.versionCode
  }

  /**
   * From API 21 every supported ABI is joined with commas, e.g. "arm64-v8a,armeabi-v7a"; older
   * releases give the primary and secondary ABI.
   */
  fun getCpuAbis(): String {
    return if (android.os.Build.VERSION.SDK_INT >= 21) {
      Build.SUPPORTED_ABIS.joinToString(",")
    } else {
      "${Build.CPU_ABI},${Build.CPU_ABI2}"
    }
  }

  /**
   * Returns "NO" when there is no usable active network, "WIFI" when Wi-Fi is connected or
   * connecting, a generation label for a connected mobile network, "MOBILE" when the generation is
   * not recognised, and null if any call throws.
   */
  fun getNetworkType(context: Context): String? {
    try {
      val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as
        ConnectivityManager
      val info: NetworkInfo? = manager.activeNetworkInfo
      if (info == null || !info.isAvailable) {
        return "NO"
      } else {
        // Wi-Fi is checked before mobile, so a device with both connected reports "WIFI".
        val wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifiNetworkInfo != null) {
          val state = wifiNetworkInfo.state
          if (null != state) {
            if (state == NetworkInfo.State.CONNECTED || state ==
              NetworkInfo.State.CONNECTING) {
              return "WIFI"
            }
          }
        }

        var infoMobileNet = manager.getNetworkInfo(ConnectivityManager
          .TYPE_MOBILE)

        if (infoMobileNet != null) {
          val state = infoMobileNet.state
          val subTypeName = infoMobileNet.subtypeName
          if (null != state) {
            if (state == NetworkInfo.State.CONNECTED ||
              state == NetworkInfo.State.CONNECTING) {
              // The generation is picked from the subtype code of the active network, e.g. LTE
              // gives "4G" and EDGE gives "2G". Only codes outside these lists fall through to the
              // mobile subtype name, matched ignoring case, so "wcdma" gives "3G".
              when {
                info.subtype == TelephonyManager.NETWORK_TYPE_1xRTT ||
                    info.subtype ==
                    TelephonyManager.NETWORK_TYPE_CDMA ||
                    info.subtype == TelephonyManager.NETWORK_TYPE_EDGE ||
                    info.subtype ==
                    TelephonyManager.NETWORK_TYPE_GPRS ||
                    info.subtype ==
                    TelephonyManager.NETWORK_TYPE_IDEN -> return "2G"
                info.subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                    info.subtype == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                    info.subtype == TelephonyManager.NETWORK_TYPE_EVDO_B ||
                    info.subtype == TelephonyManager.NETWORK_TYPE_EHRPD ||
                    info.subtype == TelephonyManager.NETWORK_TYPE_HSDPA ||
                    info.subtype == TelephonyManager.NETWORK_TYPE_HSPA ||
                    info.subtype == TelephonyManager.NETWORK_TYPE_HSPAP ||
                    info.subtype == TelephonyManager.NETWORK_TYPE_HSUPA ||
                    info.subtype == TelephonyManager.NETWORK_TYPE_UMTS ->
                  return "3G"

                info.subtype == TelephonyManager.NETWORK_TYPE_LTE ->
                  return "4G"

                subTypeName.equals("TD-SCDMA", true) ||
                    subTypeName.equals("WCDMA", true) ||
                    subTypeName.equals("CDMA2000", true) ->
                  return "3G"
              }

              return "MOBILE"
            }
          }
        }

        return "NO"
      }
    } catch (e: Exception) {
      e.printStackTrace()
      return null
    }
  }

  /**
   * Walks each PATH directory looking for an entry named exactly "su"; the return inside the
   * inline forEach leaves isRooted directly. Trailing empty segments, as in "/sbin:/system/bin:",
   * are dropped, and any exception counts as not rooted.
   */
  fun isRooted(): Boolean {
    try {
      val env = System.getenv("PATH")
      if (!env.isNullOrEmpty()) {
        env.split(":")
          .dropLastWhile { it.isEmpty() }
          .forEach {
            val path = File(it)
            if (path.exists() && path.isDirectory) {
              path.listFiles()?.let { files ->
                files.forEach { file ->
                  if (file.name == "su") {
                    return true
                  }
                }
              }
            }
          }
      }
    } catch (ignore: Exception) {
      // Nothing
    }

    return false
  }

  /**
   * Values are mostly strings: root is a Boolean, sdk_int is converted to text, a null Android ID
   * or network type becomes "unknown", and Build fields go in as read.
   */
  fun collectDeviceInfo(context: Context): HashMap<String, Any?> {
    return hashMapOf(
      "aid" to (getAndroidId(context) ?: "unknown"),
      "board" to Build.BOARD,
      "brand" to Build.BRAND,
      "device" to Build.DEVICE,
      "display" to Build.DISPLAY,
      "fingerprint" to Build.FINGERPRINT,
      "hardware" to Build.HARDWARE,
      "manufacturer" to Build.MANUFACTURER,
      "model" to Build.MODEL,
      "product" to Build.PRODUCT,
      "release" to Build.VERSION.RELEASE,
      "sdk_int" to Build.VERSION.SDK_INT.toString(),
      "network_type" to (getNetworkType(context) ?: "unknown"),
      "root" to isRooted(),
      "sp" to getScreenResolution(context),
      "abis" to getCpuAbis(),
      "timeZone" to TimeZone.getDefault().id
    )
  }
}
