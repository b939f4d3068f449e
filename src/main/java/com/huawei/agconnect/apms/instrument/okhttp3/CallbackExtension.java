/*
 * Wraps an OkHttp 3 Callback so an asynchronous call finishes its HttpEventState before the app's
 * callback runs. On failure the state is ended with the exception and an error event is submitted.
 * On a response, the response goes through OkHttp3EventStateUtil, and the app callback receives
 * whatever Response that returns.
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

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CallbackExtension implements Callback {
    private static final Logger LOG = LoggerFactory.getLogger();

    private Callback callback;

    /**
     * Supplied by CallExtension and already filled from the request; it is never created here, so
     * it must be non-null.
     */
    private HttpEventState httpEventState;

    CallbackExtension(Callback responseCallback, HttpEventState state) {
        this.httpEventState = state;
        callback = responseCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        error(e);
        callback.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Instrumentation runs before delegating, so the event is recorded even if the app
        // callback throws.
        response = checkResponse(response);

        callback.onResponse(call, response);
    }

    private Response checkResponse(Response response){

        // Skips a state that is already complete, so the event is not submitted twice.
        if(!getHttpEventState().isComplete()){
            LOG.debug("CallbackExtension.checkResponse: http event not complete, inspecting and instrumenting response.");

            response = OkHttp3EventStateUtil.inspectAndInstrumentResponse(getHttpEventState(), response);
        }

        return response;
    }

    /**
     * Same steps as CallExtension.error: store the message, then end and submit only an incomplete
     * state.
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

    public HttpEventState getHttpEventState(){
        return this.httpEventState;
    }
}
