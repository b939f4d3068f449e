/*
 * Builds one OkHttp request from state set through chained setters and sends it asynchronously.
 * enqueue reads method, url, headers, body and parameters, picks a body only for POST and PUT, and
 * adds query parameters to the url. The call result passes through ForwardingCallback to the
 * caller's callback. State is not cleared after enqueue, so a second call sends the same request
 * again.
 */
package com.app.net

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Builds and sends one OkHttp call. The setters return this for chaining, and enqueue creates a
 * new client for every call.
 */
class HttpRequest {

    private var method = "GET"
    private var url: String? = null
    private var body: ByteArray? = null
    /**
     * Keys are unique, so addHeader with an existing name replaces the earlier value instead of
     * adding a second header.
     */
    private val headers = HashMap<String, String>()
    private val queryParams = HashMap<String, Any>()
    private val formParams = HashMap<String, Any>()

    fun setMethod(method: String): HttpRequest {
        this.method = method
        return this
    }

    fun setUrl(url: String?): HttpRequest {
        this.url = url
        return this
    }

    fun setBody(body: ByteArray): HttpRequest {
        this.body = body
        return this
    }

    fun addHeader(key: String, value: String): HttpRequest {
        headers[key] = value
        return this
    }

    fun addParams(params: Map<String, Any>): HttpRequest {
        formParams.putAll(params)
        return this
    }

    fun enqueue(callback: Callback?) {
        val builder = Request.Builder()
        // This check runs before anything is built, so a missing url throws on the calling thread
        // and never reaches the callback.
        if (url.isNullOrEmpty()) {
            throw IllegalStateException("url is null or empty")
        }
        builder.url(appendQuery(url!!, queryParams))
        headers.forEach {
            builder.addHeader(it.key, it.value)
        }
        // Raw bytes from setBody take priority and are sent as JSON. Otherwise formParams become a
        // form body, which is empty if no parameters were added.
        val body: RequestBody? = when (method) {
            "POST", "PUT" -> {
                val content = this.body
                if (content != null) {
                    RequestBody.create(JSON_MEDIA_TYPE, content)
                } else {
                    val builder = okhttp3.FormBody.Builder()
                    formParams.forEach {
                        builder.add(it.key, it.value.toString())
                    }
                    builder.build()
                }
            }
            else -> null
        }
        // Methods other than POST and PUT are sent with no body at all.
        when (method) {
            "POST" -> builder.post(body!!)
            "PUT" -> builder.put(body!!)
            else -> builder.method(method, null)
        }
        createClient().newCall(builder.build())
            .enqueue(ForwardingCallback(callback))
    }

    companion object {
        private val JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")

        /**
         * Each call builds its own client, so requests share no connection pool or dispatcher.
         */
        private fun createClient(): OkHttpClient {
            return OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(18, TimeUnit.SECONDS)
                .build()
        }

        /**
         * Only values are URL-encoded, in UTF-8 first and GBK as a fallback, and a value stays raw
         * if both fail; keys are added as they are. For example, url "a?x=1" with {q: "a b"} gives
         * "a?x=1&q=a+b".
         */
        private fun appendQuery(url: String, params: Map<String, Any>): String {
            if (params.isEmpty()) {
                return url
            }
            val query = params.map {
                var value = it.value.toString()
                try {
                    value = URLEncoder.encode(value, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    try {
                        value = URLEncoder.encode(value, "GBK")
                    } catch (e1: UnsupportedEncodingException) {
                        e1.printStackTrace()
                    }

                }
                "${it.key}=$value"
            }.joinToString("&")
            return if (url.contains("?")) {
                "$url&$query"
            } else {
                "$url?$query"
            }
        }
    }

    /**
     * Passes both results through unchanged. With a null callback both are ignored, and the
     * response is closed.
     */
    class ForwardingCallback(private val callback: Callback?) : okhttp3.Callback {

        override fun onFailure(call: Call, e: IOException) {
            callback?.onFailure(call, e)
        }

        override fun onResponse(call: Call, response: Response) {
            // When a callback is present, its onResponse returns a non-null Unit, so the elvis
            // branch is skipped and closing the response is left to that callback.
            callback?.onResponse(call, response) ?: response.close()
        }
    }
}
