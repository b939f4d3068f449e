/*
 * Gives the app access to HMS services. It resolves the app id once, when the object is first
 * touched, reads the OAID, opens an hwid URI and starts an update check whose results go to
 * UpdateCheckCallback. Object initialisation runs top to bottom: AppContext is touched first, then
 * appId is filled by fetchAppId. In a debuggable main process, a delayed InstallReferrerCheck is
 * then posted to confirm that a HuaweiInstallReferrer was created.
 */
package com.hw.huawei

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.android.absbase.AppContext
import com.android.absbase.ui.activity.Splash2Activity
import com.android.absbase.utils.DebugFlags
import com.android.absbase.utils.TaskExecutor
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.ads.identifier.AdvertisingIdClient
import com.huawei.hms.jos.AppUpdateClient
import com.huawei.hms.jos.JosApps

object HuaweiAppHelper {
    init {
        AppContext.getContext()
    }

    internal val TAG: String = HuaweiAppHelper::class.java.name
    /**
     * Resolved once when the object initialises, and getAppId returns this cached value, while
     * fetchAppId looks the id up again on every call.
     */
    private var appId: String? = fetchAppId()

    init {
        if (DebugFlags.isDebuggable() && AppContext.isMainProcess()) {
            // Runs InstallReferrerCheck about 5000 ms later; it throws if the
            // HuaweiInstallReferrer instance counter is still 0 by then.
            TaskExecutor.postDelayed(InstallReferrerCheck, 5000, 1)
        }
    }

    fun getAppId(): String? {
        return appId
    }

    /**
     * Prefers the app id from the AGConnect config; only when that is null or empty does it fall
     * back to the manifest meta-data, which can itself yield null.
     */
    fun fetchAppId(): String? {
        val context = AppContext.getContext()
        var appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
        if (TextUtils.isEmpty(appId)) {
            appId = readAppIdFromMetadata(context)
        }
        return appId
    }

    /**
     * Accepts any meta-data value type through toString and strips a leading "appid=" prefix, so
     * "appid=12345" becomes "12345"; a missing entry or any exception gives null.
     */
    private fun readAppIdFromMetadata(context: Context): String? {
        try {
            val pm: PackageManager? = context.getPackageManager()
            val ai: ApplicationInfo? = pm?.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
            val id: Any? = ai?.metaData?.get("com.huawei.hms.client.appid")
            var idString: String? = id?.toString()
            if (idString != null) {
                if (idString.startsWith("appid=")) {
                    idString = idString.substring("appid=".length)
                }
                return idString
            }
        } catch (ignored: java.lang.Exception) {
        }
        return null
    }

    private fun openUri(context: Context, uri: String) {
        val intent: Intent = Intent (Intent.ACTION_VIEW)
        intent.data = Uri.parse(uri)
        context.startActivity(intent)
    }

    fun openHwidStartup(context: Context) {
        openUri(context, "hwid://startup")
    }

    /**
     * Calls the callback synchronously and returns the same id; with null info or an exception the
     * callback gets onError and the result is null. The callers in HuaweiInstallReferrer pass a
     * null callback and use only the return value.
     */
    fun getOaid(context: Context, callback: OaidCallback?): String? {
        var oaid: String? = null
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (adInfo != null) {
                callback?.onSuccess(adInfo.getId(), adInfo.isLimitAdTrackingEnabled)
            } else {
                callback?.onError(Exception("oaid is null"))
            }
            oaid = adInfo?.getId()
        } catch (e: Exception) {
            callback?.onError(e)
        }
        return oaid
    }

    fun checkAppUpdate(showDialog: Boolean = true, enableSilentDownload: Boolean = false) {
        // Needs a current Splash2Activity; the same activity is handed to the callback so that it
        // can show the update dialog there.
        val activity: Splash2Activity = Splash2Activity.current()
        val client: AppUpdateClient = JosApps.getAppUpdateClient(activity)
        client.checkAppUpdate(activity, UpdateCheckCallback(showDialog, client, activity, enableSilentDownload))
    }

    interface OaidCallback {
        fun onSuccess(oaid: String, isLimitAdTrackingEnabled: Boolean)
        fun onError(e: Exception)
    }
}
