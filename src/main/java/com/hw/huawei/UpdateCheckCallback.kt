/*
 * Receives the result of an HMS app update check started by HuaweiAppHelper.checkAppUpdate. Store
 * errors and market install info are only logged. onUpdateInfo reads the status extras from the
 * result intent; when showDialog is set and the intent carries an ApkUpgradeInfo, it asks the same
 * AppUpdateClient to show its update dialog on the held activity.
 */
package com.hw.huawei

import android.content.Intent
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.ui.activity.Splash2Activity
import com.android.absbase.utils.DebugFlags
import com.huawei.hms.jos.AppUpdateClient
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack

class UpdateCheckCallback(val showDialog: Boolean, val client: AppUpdateClient,
                          val activity: Splash2Activity,
                          val enableSilentDownload: Boolean) : CheckUpdateCallBack {
    override fun onMarketStoreError(responseCode: Int) {
        ErrorLogger.e(HuaweiAppHelper.TAG, "onMarketStoreError: $responseCode")
    }

    override fun onUpdateStoreError(responseCode: Int) {
        ErrorLogger.e(HuaweiAppHelper.TAG,
            "onUpdateStoreError: $responseCode")
    }

    override fun onUpdateInfo(intent: Intent?) {
        ErrorLogger.e(HuaweiAppHelper.TAG, "onUpdateInfo: $intent")
        // A null intent is only logged, with no dialog and no details.
        if (null != intent) {
            // Missing extras fall back to -1, false or null; apart from the dialog, these values
            // are used only in the debug log below.
            val status = intent.getIntExtra("status", -1)
            val failcause = intent.getIntExtra("failcause", -1)
            val failreason = intent.getStringExtra("failreason")
            val isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false)
            val buttonStatus = intent.getIntExtra("buttonstatus", -1)
            val updateInfo = intent.getSerializableExtra("updatesdk_update_info")
            if (showDialog) {
                // Any other type, including null when the extra is absent, skips the dialog even
                // when showDialog is true; enableSilentDownload is passed through unchanged.
                if (updateInfo is ApkUpgradeInfo) {
                    client.showUpdateDialog(activity, updateInfo, enableSilentDownload)
                }
            }
            if (DebugFlags.isDebuggable()) {
                ErrorLogger.e(
                    HuaweiAppHelper.TAG, "onUpdateInfo status: " + status
                            + " ,reason: " + failreason + " ,buttonStatus:" + buttonStatus
                            + " ,failcause: " + failcause + " ,isExit: " + isExit + " ,updateInfo: " + updateInfo
                )
            }
        }
    }

    override fun onMarketInstallInfo(intent: Intent?) {
        ErrorLogger.e(HuaweiAppHelper.TAG, "onMarketInstallInfo: $intent")
    }
}
