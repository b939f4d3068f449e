/* Stand-in for AGConnect core's AGConnectInstance (com.huawei.agconnect:agconnect-core, not served). */
package com.huawei.agconnect;

import android.content.Context;

public class AGConnectInstance {
    private static AGConnectInstance instance;

    /** Null until initialize. */
    public static synchronized AGConnectInstance getInstance() {
        return instance;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) instance = new AGConnectInstance();
    }
}
