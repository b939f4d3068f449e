/*
 * Wraps a parsed payload or an error for one request.
 */
package com.app.net

class Response2<T> {
    private var status = -1
    var data: Payload<T>? = null
    var error: ErrorMsg? = null

    companion object {}
}
