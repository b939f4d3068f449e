package com.huawei.agconnect.apms.instrument.okhttp2;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * A response body already read into a buffer, standing in for the body it was read from.
 */
public class PrebufferedResponseBody extends ResponseBody {
    private final ResponseBody original;
    private final Buffer buffer;

    public PrebufferedResponseBody(ResponseBody original, Buffer buffer) {
        this.original = original;
        this.buffer = buffer;
    }

    @Override
    public MediaType contentType() {
        return original.contentType();
    }

    @Override
    public long contentLength() {
        return buffer.size();
    }

    @Override
    public BufferedSource source() {
        return buffer;
    }
}
