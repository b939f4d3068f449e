/*
 * Stand-in for HMS ads' InstallReferrerClient (com.huawei.hms:ads-installreferrer, not served; the
 * app store is not rebuilt): the store's record of this install is the one recordInstall() gave
 * it; without one the install has an empty referrer (not installed from an ad). A connection
 * answers at once, on the calling thread.
 */
package com.huawei.hms.ads.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    public static final int OK = 0;

    private static ReferrerDetails record;
    private boolean connected;

    public static synchronized void recordInstall(String referrer, long clickMillis, long installBeginMillis) {
        record = new ReferrerDetails(referrer, clickMillis, installBeginMillis);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = true;
        listener.onInstallReferrerSetupFinished(OK);
    }

    public void endConnection() {
        connected = false;
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) throw new IllegalStateException("not connected");
        synchronized (InstallReferrerClient.class) {
            return record != null ? record : new ReferrerDetails("", 0, 0);
        }
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
