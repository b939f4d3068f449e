package com.huawei.agconnect.apms.instrument.okhttp3;

import com.huawei.agconnect.apms.instrument.HttpEventState;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Entry points of the OkHttp 3 instrumentation: a call made here reports one HttpEvent when it
 * is executed or enqueued.
 */
public final class OkHttp3Instrumentation {
    private OkHttp3Instrumentation() {
    }

    public static Call newCall(OkHttpClient client, Request request) {
        return new CallExtension(client, request, client.newCall(request), new HttpEventState());
    }

    public static Request.Builder newRequestBuilder(Request.Builder builder) {
        return new RequestBuilderExtension(builder);
    }

    public static Response.Builder newResponseBuilder(Response.Builder builder) {
        return new ResponseBuilderExtension(builder);
    }
}
