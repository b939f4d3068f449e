/*
 * Stand-in for AGConnect core's AGConnectServicesConfig (com.huawei.agconnect:agconnect-core, not
 * served): the values of the app's agconnect-services.json. No such file ships with this app, so
 * every value is absent and callers fall back to the manifest's meta-data.
 */
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        return null;
    }
}
