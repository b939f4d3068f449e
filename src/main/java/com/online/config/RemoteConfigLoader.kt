/*
 * Fetches a text configuration from a remote URL on a private HandlerThread, caches it in the
 * app's files directory, and falls back to subclass-supplied default data when no cache file
 * exists. requestUpdate posts message 2. Its handler loads the local cache once, then calls
 * scheduleUpdate, which posts message 1 only when no request is running and either the interval
 * has passed or the update is forced. Message 1 runs requestRemote. On success it writes the cache
 * (a long timestamp followed by the transformed bytes), schedules the next fetch after the
 * interval and notifies the listener. On failure it retries every ten minutes until its retry
 * count runs out.
 */
package com.online.config

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.android.absbase.AppContext
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.toBase64
import com.android.absbase.utils.NetworkUtils
import com.app.net.ServerRequest
import com.milevio.StatisticsReporter
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.StringBufferInputStream

/**
 * Define a generalized framework for retrieving configurations from remote server.
 *
 * `requestUpdate()` loads the local cache if needed and asks for a configuration update
 * when the update interval has passed or the update is forced. The response
 * will be delivered via the `onUpdated()` callback.
 *
 */
abstract class RemoteConfigLoader
/**
 * When fileName is null or empty, the init block derives one from remoteUrl. The interval is in
 * milliseconds.
 */
constructor(
        private val dataDescription: String,
        private val remoteUrl: String,
        fileName: String? = null,
        protected var interval: Long = DEFAULT_INTERVAL,
        private var shouldCache: Boolean = true) : Handler.Callback {

    // Set on each successful fetch and read back from the cache file's header. scheduleUpdate
    // compares it with interval, and isNewerThan exposes it.
    protected var lastUpdateTime: Long = 0L
    // Values set in this class: 1 while a first attempt is in flight, 2 after a failed attempt
    // with a retry pending, 3 when retries are exhausted, 4 after a successful update.
    protected var status: Int = 0
    protected var requesting: Boolean = false
    private var fileName: String = fileName ?: ""
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    // Start of the last network attempt, used to drop non-manual requests that come within ten
    // minutes of it.
    private var lastRequestTime: Long = 0L
    // Zero means the cache has not been read yet. clearCache resets it so the next message 2 reads
    // again.
    private var lastLoadTime: Long = 0L

    private var listener: RemoteListener? = null

    init {
        if (remoteUrl.isEmpty()) throw IllegalStateException("url is null or empty")
        if (this.fileName.isEmpty()) {
            try {
                // Base64 output may contain '/', which is replaced so the name stays a single file
                // name inside filesDir.
                this.fileName = remoteUrl.toByteArray().toBase64().replace('/', '_')
            } catch (e: Exception) {
                this.fileName = remoteUrl.hashCode().toString()
            }
        }
    }

    companion object {
        private val LOG_TAG = if (BuildFlags.isDebugMode()) BuildFlags.getLogTag() else RemoteConfigLoader::class.java.name
        private val DEFAULT_INTERVAL = if (BuildFlags.isDebugMode()) BuildFlags
                .getLong("remoteRequestInterval", 1000L * 60 * 60 * 8) else 1000L * 60 * 60 * 8 // 8 hour
    }

    class ConfigError(private val code: Int, error: String?) {
        companion object {
            var UNKNOWN_CODE = 1000
            var NETWORK_ERROR_CODE = 1001
            var INTERNAL_ERROR_CODE = 1002
            var TOO_FREQUENT_CODE = 1003
            var NO_DATA_CODE = 1004
            var INVALID_PARAMS_CODE = 1005
            val NETWORK_ERROR = ConfigError(NETWORK_ERROR_CODE, "Network error")
            val INTERNAL_ERROR = ConfigError(INTERNAL_ERROR_CODE, "Internal error")
            val TOO_FREQUENT = ConfigError(TOO_FREQUENT_CODE, "Request too often")
            val NO_DATA = ConfigError(NO_DATA_CODE, "No data, Try again later")
            val INVALID_PARAMS = ConfigError(INVALID_PARAMS_CODE, "Invalid parameters")
            fun getUnknownCode() = UNKNOWN_CODE
        }

        /**
         * A null or empty error text becomes "unknown error".
         */
        private val message = error.takeIf { !it.isNullOrEmpty() } ?: "unknown error"
        override fun toString(): String = "code: $code msg: $message"
    }

    interface RemoteListener {
        fun onUpdated(time: Long)
        fun onError(error: ConfigError?)
    }

    // Called with isWrite=false on data read at load time, where the result is ignored. It is also
    // called with isWrite=true before writing, where a null result keeps the original text.
    protected abstract fun transformData(data: String, isWrite: Boolean): String?

    protected abstract fun getDefaultData(): String?

    protected abstract fun getRequestParams(): Map<String, Any?>?

    private fun start() {
        ensureHandler()
        requestUpdate()
    }

    private fun ensureHandler() {
        // Creates and starts a new thread if none exists yet or the previous one has died.
        if (thread == null || !thread!!.isAlive) {
            thread = HandlerThread(dataDescription + "onlineConfigThread").also { it.start() }
        }
        // A replaced thread has a new looper, so the handler is rebuilt to post onto the live
        // thread.
        if (thread?.looper != handler?.looper) {
            handler = Handler(thread?.looper, this)
        }
    }

    protected fun sendMessage(what: Int, arg1: Int, arg2: Int, delay: Long, removeMore: Boolean) {
        ensureHandler()
        handler?.apply {
            // Removing pending messages with the same what makes a new immediate or replacing
            // message supersede an earlier scheduled one. For example, a retry replaces the
            // regular interval update.
            if (removeMore || delay == 0L) removeMessages(what)
            val msg = obtainMessage(what, arg1, arg2)
            sendMessageDelayed(msg, delay)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when {
            // arg1 is the remaining retry count. arg2 == 1 marks a forced request that skips the
            // ten-minute throttle.
            msg.what == 1 -> {
                handler?.removeMessages(1)
                requestRemote(remoteUrl, msg.arg1, msg.arg2 == 1)
            }
            msg.what == 2 ->{
                handler?.removeMessages(2)
                if (lastLoadTime == 0L) {
                    loadLocalCache()
                }
                // Starts with three attempts. For example, requestUpdate(true) gives arg1=1, then
                // scheduleUpdate(3, true), then message 1 with arg2=1, then requestRemote(url, 3,
                // manual=true).
                scheduleUpdate(3, msg.arg1 == 1)
            }
        }
        return false
    }

    // Synchronized so the requesting check and set cannot interleave with scheduleUpdate or
    // another call.
    @Synchronized
    private fun requestRemote(url: String, retry: Int, manual: Boolean) {
        if (requesting) return
        val now = System.currentTimeMillis()
        // Example: if the last attempt was 4 minutes ago, 240000 < 600000, so a non-manual request
        // is dropped.
        if (!manual && now - lastRequestTime < 60 * 10 * 1000) return
        requesting = true
        // Keeps status 2 during a retry attempt, so only a first attempt shows as 1.
        if (status != 2) {
            status = 1
        }
        lastRequestTime = System.currentTimeMillis()
        doRequest(url, object : ServerRequest.ResponseCallback {
            override fun onError(e: Exception?) {
                ErrorLogger.log(LOG_TAG, "request error: $e")
                requesting = false
                // Starting with retry=3, failures reschedule with 2 and then 1, and the third
                // failure reaches 0. The status then becomes 3 and onError fires, so there are
                // three attempts in all.
                if (retry - 1 > 0) {
                    // retry after 10 minutes delay
                    sendMessage(1, retry - 1, 0, 60 * 10 * 1000L, true)
                    status = 2
                } else {
                    status = 3
                    listener?.onError(ConfigError(ConfigError.getUnknownCode(), e.toString()))
                }
            }

            // Answers true for every response, after logging it.
            override fun shouldDecrypt(data: String?): Boolean {
                ErrorLogger.log(LOG_TAG, "request success: $data")
                return true
            }

            override fun onDecoded(st: String?) {
                ErrorLogger.log(LOG_TAG, "request success to d: $st")
                // The same timestamp goes into the cache header, so after a restart loadLocalCache
                // restores it.
                lastUpdateTime = System.currentTimeMillis()
                writeCacheFile(st ?: "", lastUpdateTime)
                // Schedules the next regular fetch one interval later with three attempts,
                // replacing any pending message 1.
                sendMessage(1, 3, 0, interval, true)
                requesting = false
                status = 4
                listener?.onUpdated(lastUpdateTime)
            }
        })
    }

    // Ignored while a request is in flight or status is 1.
    @Synchronized
    protected fun scheduleUpdate(manualRetry: Int, force: Boolean) {
        ensureHandler()
        if (BuildFlags.isDebugMode()) {
            val closeStrategy = BuildFlags.getValue("closeOnlineStrategy") as? Boolean
            if (closeStrategy == true) return
        }

        // if is requesting then skip this update. If force update then ignore the interval.
        if (requesting || status == 1) return
        // Example: with the default 8-hour interval and a last update 9 hours ago, 9h > 8h, so a
        // request is posted immediately.
        if (force || System.currentTimeMillis() - lastUpdateTime > interval) {
            sendMessage(1, manualRetry, if (force) 1 else 0, 0, true)
        }
    }

    // Deletes the cache file and restarts the load cycle. Because lastLoadTime is zero, the next
    // message 2 reads default data.
    protected fun clearCache() {
        try {
            val context = AppContext.getContext()
            val file = File(context.filesDir, fileName)
            if (file.exists())
                file.delete()
            lastLoadTime = 0L
            start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Reads the cache file, whose layout is a long timestamp followed by raw text, or the default
    // data, which has no header. The text is passed to transformData.
    private fun loadLocalCache() {
        val context: Context = AppContext.getContext()
        var inputStream: InputStream? = null
        var dis: DataInputStream? = null
        var data: String? = null
        var useDefault = false
        try {
            // An empty file name or a missing file both fall back to getDefaultData, with null
            // treated as empty.
            inputStream = if (!TextUtils.isEmpty(fileName)) {
                val file = File(context.filesDir, fileName)
                if (file.exists()) {
                    val fis: FileInputStream = FileInputStream(file)
                    inputStream = fis
                    StatisticsReporter.logEventWithSubtype("fun", "remoteData", "readfile", "local")
                    fis
                } else {
                    var defaultData = getDefaultData()
                    if (defaultData == null) defaultData = ""
                    val defaultStream = StringBufferInputStream(defaultData)
                    useDefault = true
                    StatisticsReporter.logEventWithSubtype("fun", "remoteData", "readfile", "default")
                    defaultStream
                }
            } else {
                var defaultData = getDefaultData()
                if (defaultData == null) defaultData = ""
                val defaultStream = StringBufferInputStream(defaultData)
                useDefault = true
                StatisticsReporter.logEventWithSubtype("fun", "remoteData", "readfile", "default")
                defaultStream
            }
            dis = DataInputStream(inputStream)
            lastLoadTime = System.currentTimeMillis()
            if (!useDefault) {
                // Only cache files carry the timestamp header written by writeCacheFile. Default
                // data is read as text from its first byte.
                lastUpdateTime = dis.readLong()
            }
            val bos = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var length: Int
            // Copies the rest of the stream in 1024-byte chunks until read returns -1 at the end.
            while (dis.read(buffer).also { length = it } > 0) {
                bos.write(buffer, 0, length)
            }
            // Decodes with the platform default charset, matching toByteArray in writeCacheFile on
            // the same device.
            data = bos.toString()
            bos.close()
        } catch (e: Exception) {
            e.printStackTrace()
            StatisticsReporter.logEventWithSubtype("fun", "remoteData", "error_$dataDescription", "locall_read:" + e.message)
            // An unreadable cache file is deleted and loading restarts from defaults. A failure
            // while reading defaults does not clear, which avoids a repeating cycle.
            if (!useDefault) clearCache()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                dis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Empty or unread data is not passed on, so the subclass keeps its current state.
        if (!data.isNullOrEmpty()) {
            transformData(data, false)
        }
    }

    // Synchronized so writes from concurrent success callbacks do not interleave on the same file.
    @Synchronized
    private fun writeCacheFile(data: String, lastUpdateTime: Long) {
        var data = data
        data = transformData(data, true) ?: data
        val context: Context = AppContext.getContext()
        val file = File(context.filesDir, fileName)
        var dos: DataOutputStream? = null
        try {
            val fos = FileOutputStream(file)
            dos = DataOutputStream(fos)
            // The header must come first, because loadLocalCache reads the long before the text.
            dos.writeLong(lastUpdateTime)
            val bytes: ByteArray = data.toByteArray()
            dos.write(bytes, 0, bytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
            StatisticsReporter.logEventWithSubtype("fun", "remoteData", "error_$dataDescription", "save_local:" + e.message)
        } finally {
            try {
                dos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun doRequest(url: String, callback: ServerRequest.ResponseCallback) {
        // Offline attempts report through the same callback, so they use up a retry and follow the
        // ten-minute retry path.
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(Exception("Network error"))
            return
        }
        val map = getRequestParams()
        ErrorLogger.log(LOG_TAG, "start request: $url $map")
        ServerRequest(url).setEncode(true, shouldCache).setParams(map).setCallback(callback).send()
    }

    //region External Use
    fun requestUpdate(back: Boolean = false) {
        // back=true forces a request regardless of the interval. Either way, the cache is loaded
        // first if it has not been read yet.
        sendMessage(2, if (back) 1 else 0, 0, 0, true)
    }

    // True only when the last successful update, fetched or restored from cache, is strictly later
    // than time.
    fun isNewerThan(time: Long): Boolean {
        return lastUpdateTime > time
    }

    open fun setListener(remoteListener: RemoteListener) {
        this.listener = remoteListener
    }

    //endregion
}
