/*
 * Stand-in for HMS JOS's AppUpdateClient (com.huawei.hms:appservice, not served; the app store is
 * not rebuilt): the store offers the version that publish() gave it, if any. A check answers
 * onUpdateInfo with "status" HAS_UPGRADE_INFO and the offer in "updatesdk_update_info" when that
 * version is newer than the installed one, else with NO_UPGRADE_INFO.
 */
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    public static final int NO_UPGRADE_INFO = 3;
    public static final int HAS_UPGRADE_INFO = 7;

    private static ApkUpgradeInfo published;

    public static synchronized void publish(ApkUpgradeInfo info) {
        published = info;
    }

    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        long installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            callback.onUpdateStoreError(-1);
            return;
        }
        ApkUpgradeInfo offer;
        synchronized (AppUpdateClient.class) {
            offer = published;
        }
        Intent info = new Intent();
        if (offer != null && offer.getVersionCode() > installed) {
            info.putExtra("status", HAS_UPGRADE_INFO).putExtra("updatesdk_update_info", offer);
        } else {
            info.putExtra("status", NO_UPGRADE_INFO);
        }
        callback.onUpdateInfo(info);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean silentDownload) {
        new AlertDialog.Builder(context)
                .setMessage("Version " + info.getVersionName() + " is available.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
