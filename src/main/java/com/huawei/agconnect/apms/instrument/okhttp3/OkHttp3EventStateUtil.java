/*
 * Records OkHttp 3 requests and responses on an HttpEventState through the inspection methods
 * inherited from HttpEventStateUtil. The request step records URL, method and a best-effort body
 * length. The response step records status, length and content type, then ends the state and
 * submits an HttpEvent. Error data is attached when the state reports an error or failure. Lengths
 * come from the body, then from the Content-length header, and default to 0.
 */
package com.huawei.agconnect.apms.instrument.okhttp3;

import com.huawei.agconnect.apms.EventSubmitter;
import com.huawei.agconnect.apms.ErrorProvider;
import com.huawei.agconnect.apms.Logger;
import com.huawei.agconnect.apms.LoggerFactory;
import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;
import com.huawei.agconnect.apms.instrument.HttpEventData;
import com.huawei.agconnect.apms.instrument.HttpEventState;
import com.huawei.agconnect.apms.instrument.HttpEventStateUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

class OkHttp3EventStateUtil extends HttpEventStateUtil {
    private static final long CONTENTLENGTH_UNKNOWN = -1L;

    private static final Logger LOG = LoggerFactory.getLogger();

    static void inspectAndInstrument(HttpEventState httpEventState, Request request) {
        // A request without a URL is also rejected; the state is left unchanged.
        if (request == null || request.url() == null) {
            LOG.warn("Missing request or missing request url.");
            return;
        }

        inspectAndInstrument(httpEventState,
                request.url().toString(),
                request.method(),
                exhaustiveRequestContentLength(request));
    }

    /**
     * contentLength starts at 0 so a null response reports 0, along with status 500. The try
     * guards exhaustiveResponseContentLength, which has no catch of its own around
     * body().contentLength(). The caller must keep the returned Response.
     */
    static Response inspectAndInstrumentResponse(HttpEventState httpEventState, Response response) {
        long contentLength = 0L;
        int statusCode;

        if (response == null) {
            statusCode = 500;
            LOG.warn("Missing response");
        } else {
            statusCode = response.code();
            try {
                contentLength = exhaustiveResponseContentLength(response);
            } catch (Throwable t) {
                LOG.warn("Failed to get response content length: " + t.getMessage());
            }

            // Only a negative length other than -1 reaches this warning, because the helper
            // already turns -1 into 0.
            if (contentLength < 0) {
                LOG.warn("OkHttp3EventStateUtil: Missing body or content length" );
            }
        }

        // The long length is narrowed to int to match the inherited signature.
        inspectAndInstrumentResponse(httpEventState, (int) contentLength, statusCode, exhaustiveResponseContentType(response));

        return addHttpEventAndErrorData(httpEventState, response);
    }

    /**
     * Returns "" instead of null when the response, body or media type is missing or its text is
     * empty.
     */
    private static String exhaustiveResponseContentType(Response response) {

        if(response == null || response.body() == null) {
            return "";
        }

        MediaType mediaType = response.body().contentType();

        if(mediaType == null){
            return "";
        }

        String result = mediaType.toString();

        if(result == null || result.length() == 0){
            return "";
        }

        return result;
    }

    /**
     * Example: a body of length 10 gives 10; a body reporting -1 with header "Content-length: 42"
     * gives 42; no body and no header gives 0. An unparsable header leaves the sentinel, which
     * becomes 0.
     */
    private static long exhaustiveRequestContentLength(Request request) {

        long contentLength = CONTENTLENGTH_UNKNOWN;
        if (request != null) {
            if (request.body() != null) {
                try {
                    contentLength = request.body().contentLength();
                } catch (Throwable t) {
                    LOG.warn("Failed to get request content length: " + t.getMessage());
                }
            }

            if (contentLength < 0) {
                // If we didn't get the length by looking at the body
                // then it is possible that the content-length is
                // included in the headers.
                String contentLengthStr = request.header("Content-length");
                if (contentLengthStr != null && contentLengthStr.length() > 0) {
                    try {
                        contentLength = Long.parseLong(contentLengthStr);
                    } catch (NumberFormatException e) {
                        LOG.warn("Failed to parse content length: " + e.getMessage());
                    }
                }
            }
        }
        if (contentLength == CONTENTLENGTH_UNKNOWN) {
            contentLength = 0;
        }

        return contentLength;
    }

    /**
     * Any exception from body().contentLength() propagates to inspectAndInstrumentResponse, which
     * logs it and keeps length 0.
     */
    private static long exhaustiveResponseContentLength(Response response) {

        long contentLength = CONTENTLENGTH_UNKNOWN;
        if (response != null) {
            if (response.body() != null) {
                contentLength = response.body().contentLength();
            }

            if (contentLength < 0) {
                // If we didn't get the length by looking at the body
                // then it is possible that the content-length is
                // included in the headers.
                String contentLengthStr = response.header("Content-length");
                if (contentLengthStr != null && contentLengthStr.length() > 0) {
                    try {
                        contentLength = Long.parseLong(contentLengthStr);
                    } catch (NumberFormatException e) {
                        LOG.warn("Failed to parse content length: " + e.getMessage());
                    }
                }
            }
        }
        if (contentLength == CONTENTLENGTH_UNKNOWN) {
            contentLength = 0;
        }

        return contentLength;
    }

    /**
     * Unlike the OkHttp 2 version, the body is not buffered, so the response is returned
     * unchanged. When the response is null, a plain event without error data is submitted even for
     * a failed state.
     */
    private static Response addHttpEventAndErrorData(HttpEventState httpEventState, Response response) {
        HttpEventData httpEventData = httpEventState.end();

        if(httpEventData != null){
            if(response != null && httpEventState.isErrorOrFailure()){
                EventSubmitter.submit(new HttpEvent(httpEventData, ErrorProvider.getInstance()));
            } else {
                EventSubmitter.submit(new HttpEvent(httpEventData));
            }
        }

        return response;
    }
}
