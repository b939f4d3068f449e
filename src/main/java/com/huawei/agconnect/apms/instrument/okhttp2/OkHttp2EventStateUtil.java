/*
 * Records HTTP metrics for OkHttp 2 calls on an HttpEventState. The request step passes the URL,
 * the method and a best-effort body length to the inherited inspectAndInstrument. The response
 * step passes the status code, length and content type to the inherited
 * inspectAndInstrumentResponse, then ends the state and submits an HttpEvent. For an error or
 * failure, the response body is buffered first so the caller can still read it. Lengths are taken
 * from the body first, then from the Content-length header, and fall back to 0 when neither yields
 * one.
 */
package com.huawei.agconnect.apms.instrument.okhttp2;

import com.huawei.agconnect.apms.EventSubmitter;
import com.huawei.agconnect.apms.ErrorProvider;
import com.huawei.agconnect.apms.Logger;
import com.huawei.agconnect.apms.LoggerFactory;
import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;
import com.huawei.agconnect.apms.instrument.HttpEventData;
import com.huawei.agconnect.apms.instrument.HttpEventState;
import com.huawei.agconnect.apms.instrument.HttpEventStateUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.nio.ByteBuffer;

import okio.Buffer;

class OkHttp2EventStateUtil extends HttpEventStateUtil {
    /**
     * Sentinel for "no length found yet"; both length helpers replace it with 0 before returning.
     */
    private static final long CONTENTLENGTH_UNKNOWN = -1L;

    private static final Logger LOG = LoggerFactory.getLogger();


    /**
     * A null request only logs a warning and leaves the state unchanged.
     */
    static void inspectAndInstrument(HttpEventState httpEventState, Request request) {
        if (request == null) {
            LOG.warn("Missing request");
            return;
        }

        inspectAndInstrument(httpEventState,
            request.urlString(),
            request.method(),
            exhaustiveRequestContentLength(request));
    }

    /**
     * A null response is recorded as status 500, with length 0 and an empty content type, because
     * both helpers return those defaults on null. The caller must use the returned Response, since
     * it may be a rebuilt copy with a buffered body.
     */
    static Response inspectAndInstrumentResponse(HttpEventState httpEventState, Response response) {
        int statusCode;

        if (response == null) {
            statusCode = 500;
            LOG.warn("Missing response");
        } else {
            statusCode = response.code();
        }

        inspectAndInstrumentResponse(httpEventState, (int) exhaustiveResponseContentLength(response), statusCode, exhaustiveResponseContentType(response));
        return addHttpEventAndErrorData(httpEventState, response);
    }

    /**
     * end() yields the event data; when it returns null, nothing is submitted and the response
     * comes back as given. An error or failure with a non-null response gets the ErrorProvider
     * instance attached to its event. If reading the body throws, the original response is kept
     * and the event is still submitted.
     */
    private static Response addHttpEventAndErrorData(HttpEventState httpEventState, Response response) {
        HttpEventData httpEventData = httpEventState.end();

        if(httpEventData != null){
            if(response != null && httpEventState.isErrorOrFailure()){
                try {
                    if(response.body() != null){
                        ResponseBody body = response.body();
                        // bytes() consumes the original body stream, so the response is rebuilt
                        // around an in-memory copy wrapped in PrebufferedResponseBody for the
                        // caller to read.
                        ByteBuffer byteBuffer = ByteBuffer.wrap(body.bytes());
                        Buffer buffer = new Buffer().write(byteBuffer.array());
                        PrebufferedResponseBody responseBody = new PrebufferedResponseBody(body, buffer);
                        response = response.newBuilder().body(responseBody).build();
                    }
                } catch (Throwable t){
                    LOG.warn("Failed to get response content length: " + t.getMessage());
                }

                EventSubmitter.submit(new HttpEvent(httpEventData, ErrorProvider.getInstance()));
            } else {
                EventSubmitter.submit(new HttpEvent(httpEventData));
            }
        }

        return response;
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
     * Example: a body reporting 10 gives 10 without reading the header; a body reporting -1 with
     * header "Content-length: 42" gives 42; no body and no header gives 0. An unparsable header
     * leaves the sentinel, which becomes 0.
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

            // Covers a body that reported a negative length, a missing body, and a contentLength()
            // call that threw.
            if (contentLength < 0) {
                // If we didn't get the length by looking at the body
                // then it is possible that the content-length is
                // included in the headers.
                String contentLengthStr = request.header("Content-length");
                if (contentLengthStr != null && contentLengthStr.length() > 0) {
                    try {
                        contentLength = Long.parseLong(contentLengthStr);
                    } catch (NumberFormatException e) {
                        LOG.warn("Failed to parse content length: " + e.toString());
                    }
                }
            }
        }
        // Only the exact sentinel is mapped to 0; any other value is returned as found.
        if (contentLength == CONTENTLENGTH_UNKNOWN) {
            contentLength = 0;
        }

        return contentLength;
    }

    /**
     * Same lookup order as the request version: body length first, then the Content-length header,
     * with the sentinel turned into 0.
     */
    private static long exhaustiveResponseContentLength(Response response) {

        long contentLength = CONTENTLENGTH_UNKNOWN;
        if (response != null) {
            if (response.body() != null) {
                try {
                    contentLength = response.body().contentLength();
                } catch (Throwable t) {
                    LOG.warn("Failed to get request content length: " + t.getMessage());
                }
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
                        LOG.warn("Failed to parse content length: " + e.toString());
                    }
                }
            }
        }
        if (contentLength == CONTENTLENGTH_UNKNOWN) {
            contentLength = 0;
        }

        return contentLength;
    }

}
