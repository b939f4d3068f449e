/*
 * Turns the decoded text of a server request into a typed Response2 and hands it to a
 * ResultCallback. The ResponseCallback set in init maps empty text and exceptions to error kind 1,
 * except connect and TLS handshake failures, which become kind 2. Non-empty text goes through
 * parseJson, and then deliverResult routes the result by whether a payload exists.
 */
package com.app.net

import com.json.JsonParser
import java.net.ConnectException
import javax.net.ssl.SSLHandshakeException

class GsonRequest<T : Any>(url: String, private val type: Class<T>) : ServerRequest(url) {
    private var resultCallback: ResultCallback<T>? = null

    init {
        callback = object : ResponseCallback {
            override fun onResult(data: String?) {}

            override fun shouldDecrypt(decodedData: String?): Boolean {
                return true
            }

            override fun onDecoded(decodedData: String?) {
                if (decodedData.isNullOrEmpty()) {
                    deliverResult(Response2<T>().apply { error = ErrorMsg(1) })
                    return
                }
                deliverResult(parseJson(decodedData))
            }

            override fun onError(e: Exception?) {
                val type = if (e is ConnectException || e is SSLHandshakeException) 2 else 1
                deliverResult(Response2<T>().apply { error = ErrorMsg(type, e?.message) })
            }
        }
    }

    /**
     * Must be set before the request finishes, since deliverResult drops results while no callback
     * is set.
     */
    fun setCallback(callback: ResultCallback<T>): GsonRequest<T> {
        this.resultCallback = callback
        return this
    }

    private fun parseJson(decodedData: String): Response2<T> {
        val response: Response2<T> = Response2()
        // A String target skips parsing, so the whole decoded text becomes data unchanged.
        if (type == String::class.java) {
            response.data = Payload(data = decodedData as T)
            return response
        }

        try {
            val payload = Payload<T>()
            val items = arrayListOf<T>()
            val data = JsonParser().parse(decodedData, type, items)
            // With three parsed items, items is set. With exactly one item or a non-null return,
            // data is set. With neither, the payload stays empty but still counts as success.
            if (items.size > 1) {
                payload.items = items
            } else if (items.size == 1 || data != null) {
                payload.data = data
            }
            response.data = payload
        } catch (e: Throwable) {
            response.error = ErrorMsg(1, e.message)
        }
        return response
    }

    private fun deliverResult(response: Response2<T>) {
        if (response.data != null) {
            resultCallback?.onSuccess(response.data!!)
        } else {
            resultCallback?.onError(response.error)
        }
    }
}
