/* Stand-in for AGConnect's crash service (com.huawei.agconnect:agconnect-crash, not served): it collects and sends no crashes. */
package com.huawei.agconnect.crash;

public class AGConnectCrash {
    private static final AGConnectCrash INSTANCE = new AGConnectCrash();

    public static AGConnectCrash getInstance() {
        return INSTANCE;
    }

    /** There is no crash service to send to, so the switch changes nothing. */
    public void enableCrashCollection(boolean enable) {
    }
}
