/*
 * Tracks one HTTP request through three ordered states, READY, SENT and COMPLETE, and turns what
 * it gathered into an HttpEventData when it ends. URL and method can be written only while READY;
 * setBytesSent is the one step that moves READY to SENT. Status code, received bytes and error
 * message can be written until COMPLETE. end() fixes the end time once and builds the
 * HttpEventData lazily, caching it so later end() calls return the same object. After that,
 * setErrorMessage writes to the cached data instead of this state.
 */
package com.huawei.agconnect.apms.instrument;

import com.huawei.agconnect.apms.ErrorProvider;
import com.huawei.agconnect.apms.Logger;
import com.huawei.agconnect.apms.LoggerFactory;

public class HttpEventState {
    private static final Logger LOG = LoggerFactory.getLogger();
    private String contentType;
    /**
     * Starts as an empty string, which isRequestFailure reads as no failure; any non-empty message
     * marks the request as failed.
     */
    private String errorMessage = "";
    private HttpEventData httpEventData;
    private String url;
    private int statusCode = 0;
    private String httpMethod = null;
    private long bytesSent = 0;
    private long bytesReceived = 0;
    private long endTime = 0;
    private int state = State.READY;
    /**
     * Taken when the object is created, so the reported duration runs from construction to the
     * first end() call.
     */
    private long startTime = System.currentTimeMillis();

    public void setUrl(String url) {
        String sanitizedUrl = ErrorProvider.sanitize(url);
        // When sanitize yields null the call is ignored and any earlier URL is kept.
        if (sanitizedUrl == null) {
            return;
        }
        // True once setBytesSent or end() has run, which freezes the request fields.
        if (isSent()) {
            LOG.debug("setUrl called on HttpEventState in " + this.state + " state");
        } else {
            this.url = sanitizedUrl;
        }
    }

    void setHttpMethod(String httpMethod) {
        if (isSent()) {
            LOG.debug("setHttpMethod called on HttpEventState in " + this.state + " state");
        } else {
            this.httpMethod = httpMethod;
        }
    }

    public String getUrl() {
        return this.url;
    }

    public String getHttpMethod() {
        return this.httpMethod;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    void setStatusCode(int statusCode) {
        if (isComplete()) {
            LOG.debug("setStatusCode called on HttpEventState in " + this.state + " state");
        } else {
            this.statusCode = statusCode;
        }
    }

    void setErrorMessage(String errorMessage) {
        if (isComplete()) {
            // The message reaches only the cached data; this.errorMessage keeps its old value, so
            // isErrorOrFailure does not see it.
            if (this.httpEventData != null) {
                this.httpEventData.setErrorMessage(errorMessage);
            }
            LOG.debug("setErrorMessage called on HttpEventState in " + this.state + " state");
            return;
        }
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    void setBytesSent(long size) {
        if (isComplete()) {
            LOG.debug("setBytesSent called on HttpEventState in " + this.state + " state");
            return;
        }
        this.bytesSent = size;
        // This is the only place that moves the state from READY to SENT.
        this.state = State.SENT;
    }

    void setBytesReceived(long size) {
        if (isComplete()) {
            LOG.debug("setBytesReceived called on HttpEventState in " + this.state + " state");
        } else {
            this.bytesReceived = size;
        }
    }

    public long getBytesReceived() {
        return this.bytesReceived;
    }

    public HttpEventData end() {
        // Guards the end time so that repeated end() calls keep the first timestamp.
        if (!isComplete()) {
            this.state = State.COMPLETE;
            this.endTime = System.currentTimeMillis();
        }
        return toHttpEventData();
    }

    private HttpEventData toHttpEventData() {
        if (!isComplete()) {
            LOG.warn("toHttpEventData called on incomplete HttpEventState");
        }
        // Nothing is cached on this path, so a later end() after setUrl can still build the data.
        if (this.url == null) {
            LOG.warn("Attempted to convert a HttpEventState instance with no URL into a HttpEventData");
            return null;
        }
        if (this.httpEventData == null) {
            // Built once from the current fields, for example start 1000 and end 1250 give a
            // duration of 250 ms; later setter calls do not change the cached object.
            this.httpEventData = new HttpEventData(this.url, this.httpMethod, this.contentType, this.endTime - this.startTime, this.statusCode, this.errorMessage, this.bytesSent, this.bytesReceived);
        }
        return this.httpEventData;
    }

    public String getContentType() {
        return this.contentType;
    }

    /**
     * Has no state check, but once the data is cached a new value does not reach it.
     */
    void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isErrorOrFailure() {
        return isRequestError() || isRequestFailure();
    }

    private boolean isRequestFailure() {
        return isRequestFailure(this.errorMessage);
    }

    private boolean isRequestError() {
        return isRequestError(this.statusCode);
    }

    private static boolean isRequestFailure(String errorMessage) {
        if (errorMessage == null) {
            return false;
        }
        // Both null and an empty string count as no failure.
        return !errorMessage.equals("");
    }

    private boolean isSent() {
        // Relies on the numeric order READY=0 < SENT=1 < COMPLETE=2.
        return this.state > State.READY;
    }

    public boolean isComplete() {
        return this.state >= State.COMPLETE;
    }

    private static boolean isRequestError(int statusCode) {
        // Any 4xx or 5xx code counts, for example 404 is an error while 302 and the fallback 0 are
        // not.
        return statusCode >= 400;
    }

    interface State {
        public static final int COMPLETE = 2;
        public static final int READY = 0;
        public static final int SENT = 1;
    }
}
