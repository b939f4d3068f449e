/*
 * Copies request and response details into an HttpEventState through its setters, taking either
 * raw values or a HttpURLConnection. The request side sets URL and method before the byte count,
 * because setBytesSent moves the state to SENT and the earlier setters then ignore writes. The
 * response side records size, status and content type, and a caught exception can be stored as the
 * error message.
 */
package com.huawei.agconnect.apms.instrument;

import com.huawei.agconnect.apms.Logger;
import com.huawei.agconnect.apms.LoggerFactory;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpEventStateUtil {
    private static final Logger LOG = LoggerFactory.getLogger();

    private static void inspectAndInstrument(HttpEventState httpEventState, String urlString, String httpMethod) {
        httpEventState.setUrl(urlString);
        httpEventState.setHttpMethod(httpMethod);
    }

    public static void inspectAndInstrument(HttpEventState httpEventState, String urlString, String httpMethod, long requestSize) {
        httpEventState.setUrl(urlString);
        httpEventState.setHttpMethod(httpMethod);
        // Must stay last, because the state moves to SENT here and would freeze URL and method if
        // they came after it.
        httpEventState.setBytesSent(requestSize);
    }

    static void inspectAndInstrument(HttpEventState httpEventState, HttpURLConnection connection) {
        // A null connection or URL leaves the state untouched; this path records no byte count, so
        // the state stays READY.
        if (connection == null || connection.getURL() == null) {
            return;
        }
        inspectAndInstrument(httpEventState, connection.getURL().toString(), connection.getRequestMethod());
    }

    public static void inspectAndInstrumentResponse(HttpEventState httpEventState, int size, int statusCode, String contentType) {
        // Negative sizes such as the -1 that getContentLength returns when the length is unknown
        // are skipped, so bytesReceived keeps its earlier value.
        if (size >= 0) {
            httpEventState.setBytesReceived(size);
        }
        httpEventState.setStatusCode(statusCode);
        httpEventState.setContentType(contentType);
    }

    static void inspectAndInstrumentResponse(HttpEventState httpEventState, HttpURLConnection connection) {
        int statusCode;
        int contentLength = connection.getContentLength();
        try {
            statusCode = connection.getResponseCode();
        } catch (IOException e) {
            LOG.error("Failed to retrieve response code due to an I/O exception: " + e.getMessage());
            // Falls back to 0, which isRequestError does not treat as an error.
            statusCode = 0;
        } catch (Throwable e) {
            LOG.error("Failed to retrieve response code: " + e.getMessage());
            statusCode = 0;
        }
        inspectAndInstrumentResponse(httpEventState, contentLength, statusCode, connection.getContentType());
    }

    public static void setErrorMessageFromException(HttpEventState httpEventState, Exception e) {
        // The string holds the exception class and its message, so it is never empty and always
        // marks the request as failed.
        String errorString = e.toString();
        LOG.debug("HttpEventStateUtil catches http error: " + errorString);
        httpEventState.setErrorMessage(errorString);
    }
}
