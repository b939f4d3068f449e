/*
 * Holds what was measured for one HTTP call: its target, method, content type, time taken, status,
 * error text, and the bytes sent and received. Several neighbouring constructor parameters share a
 * type, so swapping url, method and content type, or the two byte counts, still compiles but
 * records the wrong data.
 */
package com.huawei.agconnect.apms.instrument;

/**
 * What one HTTP call recorded; built by HttpEventState.end().
 */
public class HttpEventData {
    private final String url;
    private final String httpMethod;
    private final String contentType;
    private final long duration;
    private final int statusCode;
    /**
     * Unlike the other fields it is not final, so setErrorMessage can fill it in or replace it
     * after the object is built.
     */
    private String errorMessage;
    private final long bytesSent;
    private final long bytesReceived;

    public HttpEventData(String url, String httpMethod, String contentType, long duration, int statusCode,
            String errorMessage, long bytesSent, long bytesReceived) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.contentType = contentType;
        this.duration = duration;
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
    }

    public String getUrl() {
        return url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }
}
