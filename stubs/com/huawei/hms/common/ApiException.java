/* Stand-in for HMS base's ApiException (com.huawei.hms:base, not served): a failed call's Status. */
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

public class ApiException extends Exception {
    protected final Status status;

    public ApiException(Status status) {
        super(status.getStatusMessage());
        this.status = status;
    }

    public int getStatusCode() { return status.getStatusCode(); }
}
