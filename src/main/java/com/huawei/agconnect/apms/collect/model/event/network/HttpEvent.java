package com.huawei.agconnect.apms.collect.model.event.network;

import com.huawei.agconnect.apms.ErrorProvider;
import com.huawei.agconnect.apms.instrument.HttpEventData;

/**
 * One HTTP call as reported: its data, and whether it is an error (status 400 and up, or a
 * failure).
 */
public class HttpEvent {
    private final HttpEventData data;
    private final ErrorProvider errorProvider;

    public HttpEvent(HttpEventData data) {
        this(data, null);
    }

    public HttpEvent(HttpEventData data, ErrorProvider errorProvider) {
        this.data = data;
        this.errorProvider = errorProvider;
    }

    public HttpEventData getData() {
        return data;
    }

    public boolean isError() {
        return errorProvider != null;
    }
}
