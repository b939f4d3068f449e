package com.huawei.agconnect.cloud.database;

/**
 * Listener of a CloudDBZoneTask.
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
