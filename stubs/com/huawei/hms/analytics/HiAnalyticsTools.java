/* Stand-in for HMS analytics' HiAnalyticsTools (com.huawei.hms:hianalytics, not served): the SDK's log level. */
package com.huawei.hms.analytics;

public final class HiAnalyticsTools {
    /** 0: off; otherwise the lowest android.util.Log priority that the SDK logs. */
    public static volatile int logLevel;

    private HiAnalyticsTools() {
    }

    public static void enableLog() {
        enableLog(android.util.Log.DEBUG);
    }

    public static void enableLog(int level) {
        logLevel = level;
    }
}
