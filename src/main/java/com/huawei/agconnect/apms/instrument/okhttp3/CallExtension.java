/*
 * Wraps an OkHttp 3 Call so each run records an HttpEventState. Both execute and enqueue first
 * fill the state from the request. execute then either records the response or ends the state with
 * the IOException and rethrows it. enqueue hands the same state to a CallbackExtension, which does
 * the equivalent when OkHttp calls back. The remaining Call methods forward directly to the
 * wrapped call.
 */
package com.huawei.agconnect.apms.instrument.okhttp3;

import com.huawei.agconnect.apms.EventSubmitter;
import com.huawei.agconnect.apms.ErrorProvider;
import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;
import com.huawei.agconnect.apms.instrument.HttpEventData;
import com.huawei.agconnect.apms.instrument.HttpEventState;
import com.huawei.agconnect.apms.instrument.HttpEventStateUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CallExtension implements Call {
    private Call okhttp3Impl;

    private Request request;

    /**
     * Created on first use when the constructor received null.
     */
    private HttpEventState httpEventState;

    CallExtension(OkHttpClient client, Request request, Call okhttp3Impl, HttpEventState httpEventState){
        this.request = request;
        this.okhttp3Impl = okhttp3Impl;
        this.httpEventState = httpEventState;
    }

    @Override
    public Request request(){
        return okhttp3Impl.request();
    }

    @Override
    public Response execute() throws IOException{

        // Fills the state with URL, method and request length before the network call starts, so
        // the recorded timing covers the call.
        getHttpEventState();
        Response response = null;

        try{
            response = okhttp3Impl.execute();
        } catch (IOException e){
            error(e);

            throw e;
        }

        // The returned Response may be a different instance from the one execute produced.
        return checkResponse(response);
    }

    @Override
    public void enqueue(Callback responseCallback) {

        getHttpEventState();

        // The callback shares this state object, so the asynchronous path ends the same event.
        okhttp3Impl.enqueue(new CallbackExtension(responseCallback, httpEventState));
    }

    @Override
    public void cancel(){
        okhttp3Impl.cancel();
    }

    @Override
    public boolean isExecuted(){
        return okhttp3Impl.isExecuted();
    }

    @Override
    public boolean isCanceled(){
        return okhttp3Impl.isCanceled();
    }

    @Override
    public Call clone(){
        // Returns the wrapped call's clone, which is not wrapped in this class.
        return okhttp3Impl.clone();
    }

    public Call getImpl() {
        return this.okhttp3Impl;
    }

    private Response checkResponse(Response response){

        // A state that is already complete is not instrumented or submitted again.
        if(!getHttpEventState().isComplete()){
            response = OkHttp3EventStateUtil.inspectAndInstrumentResponse(getHttpEventState(), response);
        }

        return response;
    }

    /**
     * Runs inspectAndInstrument on the stored request on every call, not only the first.
     */
    protected HttpEventState getHttpEventState(){
        if(httpEventState == null){
            httpEventState = new HttpEventState();
        }

        OkHttp3EventStateUtil.inspectAndInstrument(httpEventState, request);

        return httpEventState;
    }

    /**
     * The exception's message is stored on the state; an event with error data is submitted only
     * if the state was not yet complete and end() returns data.
     */
    protected void error(Exception e){
        HttpEventState state = getHttpEventState();
        HttpEventStateUtil.setErrorMessageFromException(state, e);

        if(!state.isComplete()){
            HttpEventData event = state.end();
            if(event != null) {
                EventSubmitter.submit(new HttpEvent(event, ErrorProvider.getInstance()));
            }
        }
    }

}
