/* Stand-in for the HMS update SDK's CheckUpdateCallBack (not served): the answers of an update check. */
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

public interface CheckUpdateCallBack {
    void onMarketStoreError(int responseCode);

    void onUpdateStoreError(int responseCode);

    void onUpdateInfo(Intent intent);

    void onMarketInstallInfo(Intent intent);
}
