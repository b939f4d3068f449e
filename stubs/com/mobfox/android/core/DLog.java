/*
 * Stand-in for MobFox's debug logger (com.mobfox.android.core.DLog, not served by any registry):
 * it writes to logcat.
 */
package com.mobfox.android.core;

import android.util.Log;

public final class DLog {
    private DLog() { }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
