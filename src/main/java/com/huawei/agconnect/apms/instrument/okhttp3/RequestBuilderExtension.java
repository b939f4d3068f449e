/*
 * Subclasses OkHttp 3's Request.Builder but forwards each overridden call to a wrapped builder,
 * which holds all the request settings. Each method returns the wrapped builder's own return value
 * rather than this object, so later calls in a chain go to the wrapped builder directly. build()
 * produces the request from the wrapped builder's settings.
 */
package com.huawei.agconnect.apms.instrument.okhttp3;

import java.net.URL;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilderExtension extends Request.Builder {
    /**
     * Receives every forwarded call; the state inherited from the superclass is not written by the
     * methods shown here.
     */
    private Request.Builder okhttp3Impl;

    /**
     * The wrapped builder must be non-null, since each method dereferences it.
     */
    RequestBuilderExtension(Request.Builder builder){
        okhttp3Impl = builder;
    }

    @Override
    public Request.Builder url(HttpUrl url) {
        // Like the other setters, returns the wrapped builder, so a chained call after this one
        // skips this class.
        return okhttp3Impl.url(url);
    }

    @Override
    public Request.Builder url(String url){
        return okhttp3Impl.url(url);
    }

    @Override
    public Request.Builder url(URL url){
        return okhttp3Impl.url(url);
    }

    @Override
    public Request.Builder header(String key, String value){
        return okhttp3Impl.header(key, value);
    }

    @Override
    public Request.Builder addHeader(String key, String value){
        return okhttp3Impl.addHeader(key, value);
    }

    @Override
    public Request.Builder removeHeader(String key){
        return okhttp3Impl.removeHeader(key);
    }

    @Override
    public Request.Builder headers(Headers headers){
        return okhttp3Impl.headers(headers);
    }

    @Override
    public Request.Builder cacheControl(CacheControl cacheControl){
        return okhttp3Impl.cacheControl(cacheControl);
    }

    @Override
    public Request.Builder get(){
        return okhttp3Impl.get();
    }

    @Override
    public Request.Builder head(){
        return okhttp3Impl.head();
    }

    @Override
    public Request.Builder post(RequestBody body){
        return okhttp3Impl.post(body);
    }

    @Override
    public Request.Builder delete(RequestBody body){
        return okhttp3Impl.delete(body);
    }

    @Override
    public Request.Builder delete(){
        return okhttp3Impl.delete();
    }

    @Override
    public Request.Builder put(RequestBody body){
        return okhttp3Impl.put(body);
    }

    @Override
    public Request.Builder patch(RequestBody body){
        return okhttp3Impl.patch(body);
    }

    @Override
    public Request.Builder method(String method, RequestBody body){
        return okhttp3Impl.method(method, body);
    }

    @Override
    public Request.Builder tag(Object tag){
        return okhttp3Impl.tag(tag);
    }

    /**
     * The Request comes entirely from the wrapped builder's settings.
     */
    @Override
    public Request build(){
        return okhttp3Impl.build();
    }
}
