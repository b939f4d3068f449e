package com.huawei.agconnect.cloud.database;

/**
 * Listener of a CloudDBZoneTask.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
