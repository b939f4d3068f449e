package com.huawei.agconnect.cloud.database.exceptions;

/**
 * Failure of a cloud DB operation, with the error code that the engine or the checks report.
 */
public class AGConnectCloudDBException extends Exception {
    private final int code;

    public AGConnectCloudDBException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
