/*
 * Runs an OkHttp 2 request in place of a direct execute: it records the request, runs the call and
 * reports it. On an IOException the event is submitted here and the exception is rethrown. On
 * success the response is handed to the response inspection, and the caller gets the Response that
 * the inspection returns.
 */
package com.huawei.agconnect.apms.instrument.okhttp2;

import com.huawei.agconnect.apms.EventSubmitter;
import com.huawei.agconnect.apms.ErrorProvider;
import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;
import com.huawei.agconnect.apms.instrument.HttpEventData;
import com.huawei.agconnect.apms.instrument.HttpEventState;
import com.huawei.agconnect.apms.instrument.HttpEventStateUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Entry point of the OkHttp 2 instrumentation: executes a request and reports one HttpEvent.
 */
public final class OkHttp2Instrumentation {
    private OkHttp2Instrumentation() {
    }

    public static Response execute(OkHttpClient client, Request request) throws IOException {
        HttpEventState httpEventState = new HttpEventState();
        OkHttp2EventStateUtil.inspectAndInstrument(httpEventState, request);
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            HttpEventStateUtil.setErrorMessageFromException(httpEventState, e);
            HttpEventData event = httpEventState.end();
            if (event != null) {
                // Unlike the HttpURLConnection path, this one attaches the error marker without
                // asking the state, so every call that throws counts as an error.
                EventSubmitter.submit(new HttpEvent(event, ErrorProvider.getInstance()));
            }
            throw e;
        }
        return OkHttp2EventStateUtil.inspectAndInstrumentResponse(httpEventState, response);
    }
}
