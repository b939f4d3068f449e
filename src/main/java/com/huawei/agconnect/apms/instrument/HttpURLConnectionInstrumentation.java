/*
 * Wraps HttpURLConnection.getResponseCode so that each call records the request, makes the real
 * call and submits one HttpEvent to EventSubmitter. A call that fails still submits its event
 * before the IOException is rethrown, so the caller sees the same exception.
 */
package com.huawei.agconnect.apms.instrument;

import com.huawei.agconnect.apms.EventSubmitter;
import com.huawei.agconnect.apms.ErrorProvider;
import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Entry point of the HttpURLConnection instrumentation: gets the response code of a connection
 * and reports one HttpEvent.
 */
public final class HttpURLConnectionInstrumentation {
    private HttpURLConnectionInstrumentation() {
    }

    public static int getResponseCode(HttpURLConnection connection) throws IOException {
        HttpEventState httpEventState = new HttpEventState();
        HttpEventStateUtil.inspectAndInstrument(httpEventState, connection);
        try {
            // The returned code is ignored here; the value returned below is read from the state
            // after the response has been inspected.
            connection.getResponseCode();
        } catch (IOException e) {
            HttpEventStateUtil.setErrorMessageFromException(httpEventState, e);
            submit(httpEventState);
            throw e;
        }
        HttpEventStateUtil.inspectAndInstrumentResponse(httpEventState, connection);
        submit(httpEventState);
        return httpEventState.getStatusCode();
    }

    private static void submit(HttpEventState httpEventState) {
        HttpEventData event = httpEventState.end();
        if (event != null) {
            // The ErrorProvider instance is attached only when the state reports an error or
            // failure, and its presence is what makes HttpEvent.isError() return true.
            EventSubmitter.submit(httpEventState.isErrorOrFailure()
                    ? new HttpEvent(event, ErrorProvider.getInstance()) : new HttpEvent(event));
        }
    }
}
