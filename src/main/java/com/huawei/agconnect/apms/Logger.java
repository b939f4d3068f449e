package com.huawei.agconnect.apms;

/**
 * Log of the APMS instrumentation.
 */
public interface Logger {
    void debug(String message);

    void warn(String message);

    void error(String message);
}
