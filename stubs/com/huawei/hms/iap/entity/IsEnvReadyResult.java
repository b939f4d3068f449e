/* Stand-in for HMS IAP's IsEnvReadyResult (com.huawei.hms:iap, not served): whether the store can sell here. */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    private final int returnCode;

    public IsEnvReadyResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() { return returnCode; }
}
