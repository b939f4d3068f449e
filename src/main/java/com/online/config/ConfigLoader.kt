/*
 * Keeps a map from integer ids to JSON object strings and answers listener requests for chosen ids
 * from that map. The base requester fills the map whenever cached, bundled or downloaded data
 * arrives. Construction runs ensureHandler, which configures the base with an 8-hour expiry and so
 * queues a background refresh. Incoming text passes through parseEntries into mDatas and stamps
 * lastUpdateTime. deliver then reads mDatas and reports either a combined JSON object with that
 * time or a no-data error.
 */
package com.online.config

import android.text.TextUtils
import android.util.SparseArray
import com.android.absbase.utils.AbsUtils
import com.android.absbase.utils.DebugFlags
import org.json.JSONException
import org.json.JSONObject

class ConfigLoader(private val configId: Int, private val configUrl: String?):
    DataRequester(), DataProvider {
    companion object {
        /**
         * Prepended to each id when deliver builds result keys; since it is empty, id 7 becomes
         * key "7".
         */
        private var keyPrefix = ""
        /**
         * Passed to configure as the local save file name; because it is non-empty, the base class
         * does not derive a name from the URL.
         */
        private var cacheKey = "scsy"
    }
    /**
     * Wall-clock millis of the last onDataLoaded call, 0 until then; isUpdatedSince compares
     * against it and listeners receive it.
     */
    private var lastUpdateTime: Long = 0
    private var mDatas = SparseArray<String?>()

    init {
        ensureHandler()
    }

    /**
     * Skips setup when the app is restricted outside debug builds, or when there is neither a
     * positive id nor a URL. Otherwise it configures the base with an expiry of 8 * 3600 * 1000 =
     * 28,800,000 ms, which also queues a refresh unless one is pending.
     */
    private fun ensureHandler() {
        if (AbsUtils.isRestricted() && !DebugFlags.isDebuggable()) return
        if (configId <= 0 && TextUtils.isEmpty(configUrl)) {
            return
        }
        configure("adsy", configId, configUrl, 8 * 3600 * 1000L, cacheKey)
    }

    /**
     * Forces a network fetch now with up to 3 attempts, using the configured url when requrl is
     * null or empty.
     */
    fun refreshFromNetwork(requrl: String? = null) {
        load(if (requrl.isNullOrEmpty()) url else requrl, 3, true)
    }

    override fun isUpdatedSince(timestamp: Long): Boolean {
        return lastUpdateTime>timestamp
    }

    override fun prefetch(vararg ids: Int) {
        // No-op
    }

    /**
     * The base calls this only when no data source is configured; it retries setup, and that
     * caller ignores the return value.
     */
    override fun shouldRefresh(): Boolean {
        ensureHandler()
        return false
    }

    /**
     * When the trimmed text starts with "{", it is parsed as a JSON object directly. Otherwise two
     * characters are dropped from each end of the untrimmed text and the rest goes through
     * ResponseTransform.transform before parsing. Any failure returns the entries added so far.
     */
    private fun parseEntries(str: String): SparseArray<String?> {
        val array = SparseArray<String?>()
        try {
            val strTrimed = str.trim { it <= ' ' }
            val json = JSONObject(if (strTrimed.startsWith("{")) str else ResponseTransform.transform(str.substring(2,str.length-2)))
            val iter = json.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                // Only keys that parse to an integer other than -1 are kept, and only when their
                // value is a JSON object; e.g. {"12":{"a":1},"x":{},"5":3} yields just 12 ->
                // {"a":1}.
                val trimmedKey = key.trim { it <= ' ' }
                var id = -1
                try {
                    id = Integer.parseInt(trimmedKey)
                } catch (e: Exception) {
                    // ignore
                }
                if (id == -1) continue
                json.optJSONObject(trimmedKey)?.let {
                    array.put(id, it.toString())
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return array
    }

    override fun onDataLoaded(data: String, isDefault: Boolean) {
        // Replaces the whole map, so input that parses to nothing empties earlier entries; the
        // timestamp is updated either way.
        mDatas = parseEntries(data)
        lastUpdateTime = System.currentTimeMillis()
    }

    override fun deliver(cfg: ConfigRequest) {
        // Queues a base refresh on every call before any check, so even requests that get no
        // callback can trigger a cache or network check.
        requestRefresh()
        val ids = cfg.funIds
        val listener = cfg.listener
        if (listener == null ||ids == null) return
        // An empty map gives a no-data error rather than an empty success.
        if (mDatas.size()==0) {
            listener.onError(ErrorCode.noData())
            return
        }
        // Ids with no stored entry are left out, so asking for 3 and 9 when only 3 is stored gives
        // {"3":{...}}; success is reported even when nothing matched.
        JSONObject().apply {
            ids.forEach {
                val attrs = mDatas[it]
                if (!TextUtils.isEmpty(attrs)) {
                    try {
                        put(keyPrefix +it, JSONObject(attrs))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }.let { listener.onSuccess(it, lastUpdateTime) }
    }

    /**
     * Chained builder for the listener and requested ids; deliver returns without any callback
     * until setFunIds has been called.
     */
    class ConfigRequest(val listener: ConfigListener) {
        var funIds: IntArray?=null
            private set
        var isForceRefresh = false
            private set

        fun setFunIds(vararg funIds: Int): ConfigRequest {
            this.funIds = funIds
            return this
        }

        fun setForceRefresh(forceRefresh: Boolean): ConfigRequest {
            isForceRefresh = forceRefresh
            return this
        }
    }

    class ErrorCode(private val code: Int, errorMsg: String) {
        companion object {
            private var noInitCode = -1
            private var networkErrorCode = 1000
            private var internalErrorCode = 1001
            private var tooOftenCode = 1002
            private var noDataCode = 1003
            private var invalidParamsCode = 1004
            private val noInitError = ErrorCode(noInitCode, "No init")
            private val networkError = ErrorCode(networkErrorCode, "Network error")
            private val internalError = ErrorCode(internalErrorCode, "Internal error")
            private val tooOftenError = ErrorCode(tooOftenCode, "Request too often")
            private val noDataError = ErrorCode(noDataCode, "No data, Try again later")
            private val invalidParamsError = ErrorCode(invalidParamsCode, "Invalid parameters")
            fun noInit(): ErrorCode = noInitError
            fun noData(): ErrorCode = noDataError
            fun invalidParams(): ErrorCode = invalidParamsError
        }

        val message: String = if (TextUtils.isEmpty(errorMsg)) "unknown error" else errorMsg
    }

    interface ConfigListener {
        fun onSuccess(result: JSONObject?, lastRefreshTime: Long)
        fun onError(code: ErrorCode?)
    }
}
