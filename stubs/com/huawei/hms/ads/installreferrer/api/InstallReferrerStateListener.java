/* Stand-in for HMS ads' InstallReferrerStateListener (com.huawei.hms:ads-installreferrer, not served). */
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
