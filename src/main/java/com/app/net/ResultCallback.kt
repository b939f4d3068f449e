package com.app.net

/** The typed answer of a GsonRequest. */
interface ResultCallback<T> {
    fun onSuccess(payload: Payload<T>)

    fun onError(error: ErrorMsg?)
}
