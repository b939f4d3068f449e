/*
 * Stand-in for HMS base's Status (com.huawei.hms:base, not served): a result code and message,
 * and, where the user can fix the cause, the screen that does it (its resolution).
 */
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;

public class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolution;

    public Status(int statusCode, String statusMessage, Intent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() { return statusCode; }

    public String getStatusMessage() { return statusMessage; }

    public boolean hasResolution() { return resolution != null; }

    /** Opens the resolution screen; its answer comes back to the activity's onActivityResult. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(resolution, requestCode);
    }
}
