/* Stand-in for HMS analytics' entry point (com.huawei.hms:hianalytics, not served): one instance per process. */
package com.huawei.hms.analytics;

import android.content.Context;

public final class HiAnalytics {
    private static HiAnalyticsInstance instance;

    private HiAnalytics() {
    }

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) instance = new HiAnalyticsInstance(context.getApplicationContext());
        return instance;
    }
}
