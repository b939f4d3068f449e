package com.huawei.agconnect.cloud.database;

/**
 * Listener of a CloudDBZoneTask.
 */
public interface OnCompleteListener<T> {
    void onComplete(CloudDBZoneTask<T> task);
}
