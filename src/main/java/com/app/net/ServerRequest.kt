package com.app.net

import com.android.absbase.helper.log.ErrorLogger
import com.online.config.ResponseTransform
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * One POST to a config server. The params go as a JSON object; with encode on, both the request
 * body and the answer are encoded with ResponseTransform. The answer reaches the callback on a
 * background thread: onResult with the raw text, then, when shouldDecrypt asks for it, onDecoded
 * with the decoded text; any failure goes to onError.
 */
open class ServerRequest(private val url: String) {
    var callback: ResponseCallback? = null
    private var encode = false
    private var cache = true
    private var params: Map<String, Any?>? = null

    /** cache off asks every proxy on the way for a fresh answer. */
    fun setEncode(encode: Boolean, cache: Boolean): ServerRequest {
        this.encode = encode
        this.cache = cache
        return this
    }

    fun setParams(params: Map<String, Any?>?): ServerRequest {
        this.params = params
        return this
    }

    fun setCallback(callback: ResponseCallback): ServerRequest {
        this.callback = callback
        return this
    }

    fun send() {
        executor.execute { execute() }
    }

    private fun execute() {
        val callback = callback
        try {
            val json = JSONObject(params ?: emptyMap<String, Any?>()).toString()
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", if (encode) "text/plain" else "application/json")
            if (!cache) connection.setRequestProperty("Cache-Control", "no-cache")
            connection.outputStream.use { it.write((if (encode) ResponseTransform.encode(json) else json).toByteArray()) }
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) throw IOException("HTTP $code from $url")
            val text = connection.inputStream.use { String(it.readBytes()) }
            connection.disconnect()
            callback ?: return
            callback.onResult(text)
            if (callback.shouldDecrypt(text)) callback.onDecoded(if (encode) ResponseTransform.transform(text) else text)
        } catch (e: Exception) {
            ErrorLogger.error(TAG, "request $url failed", e)
            callback?.onError(e)
        }
    }

    interface ResponseCallback {
        fun onResult(data: String?) {}

        fun shouldDecrypt(data: String?): Boolean

        fun onDecoded(data: String?)

        fun onError(e: Exception?)
    }

    companion object {
        private val TAG = ServerRequest::class.java.name
        private val executor = Executors.newCachedThreadPool()
    }
}
