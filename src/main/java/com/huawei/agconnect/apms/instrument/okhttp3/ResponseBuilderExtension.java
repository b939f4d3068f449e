/*
 * Subclasses OkHttp 3's Response.Builder but forwards each overridden call to a wrapped builder,
 * which holds the response settings. Every setter returns the wrapped builder's return value
 * instead of this object, so the rest of a call chain runs on the wrapped builder. build() creates
 * the Response from the wrapped builder's settings.
 */
package com.huawei.agconnect.apms.instrument.okhttp3;

import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseBuilderExtension extends Response.Builder {
    /**
     * Holds all response settings; the state inherited from the superclass is not written by the
     * methods shown here.
     */
    private Response.Builder okttp3Impl;

    /**
     * The wrapped builder must be non-null, because each method dereferences it.
     */
    ResponseBuilderExtension(Response.Builder builder){
        this.okttp3Impl = builder;
    }

    @Override
    public Response.Builder request(Request request) {
        return okttp3Impl.request(request);
    }

    @Override
    public Response.Builder protocol(Protocol protocol) {
        return okttp3Impl.protocol(protocol);
    }

    @Override
    public Response.Builder code(int code) {
        return okttp3Impl.code(code);
    }

    @Override
    public Response.Builder message(String message) {
        return okttp3Impl.message(message);
    }

    @Override
    public Response.Builder header(String key, String value) {
        return okttp3Impl.header(key, value);
    }

    @Override
    public Response.Builder addHeader(String key, String value) {
        return okttp3Impl.addHeader(key, value);
    }

    @Override
    public Response.Builder removeHeader(String key) {
        return okttp3Impl.removeHeader(key);
    }

    @Override
    public Response.Builder headers(Headers headers) {
        return okttp3Impl.headers(headers);
    }

    @Override
    public Response.Builder body(ResponseBody body) {
        // Sets the body on the wrapped builder only, so build() below picks it up.
        return okttp3Impl.body(body);
    }

    @Override
    public Response build() {
        // The Response comes entirely from the wrapped builder's settings.
        return okttp3Impl.build();
    }

    @Override
    public Response.Builder handshake(Handshake handshake) {
        return okttp3Impl.handshake(handshake);
    }

    @Override
    public Response.Builder networkResponse(Response networkResponse) {
        return okttp3Impl.networkResponse(networkResponse);
    }

    @Override
    public Response.Builder cacheResponse(Response cacheResponse) {
        return okttp3Impl.cacheResponse(cacheResponse);
    }

    @Override
    public Response.Builder priorResponse(Response priorResponse) {
        return okttp3Impl.priorResponse(priorResponse);
    }
}
