/*
 * Answers every delivered request with one POST that carries the product identity, the app
 * version, the force flag and the ids, and passes the parsed JSON or an error code to that
 * request's listener. Prefetch does nothing, so the server is reached only through deliver. Each
 * successful answer stamps lastUpdateTime, which isUpdatedSince compares against.
 */
package com.online.config

import com.android.absbase.AppContext
import com.android.absbase.utils.joinPath
import com.app.net.ServerRequest
import org.json.JSONObject

/**
 * The online DataProvider: asks the strategy server for the rule configs of the requested ids
 * (encoded POST to <host>/api/strategy/config) and hands them on as {"<id>":{...}}.
 */
class StrategyRequest(
    private val host: String,
    private val productType: String,
    private val productPlatform: String,
    private val productId: Int,
    private val productName: String?,
    vararg ids: Int
) : DataProvider {
    /**
     * Volatile because the response callback writes it while isUpdatedSince may read it on another
     * thread.
     */
    @Volatile
    private var lastUpdateTime = 0L

    override fun isUpdatedSince(timestamp: Long): Boolean = lastUpdateTime > timestamp

    /** Ids are asked for when a request for them is delivered. */
    override fun prefetch(vararg ids: Int) {
    }

    override fun deliver(cfg: ConfigLoader.ConfigRequest) {
        // A request without ids sends nothing, and its listener is never called.
        val requested = cfg.funIds ?: return
        // The ids go as one comma-joined string: ids 3 and 7 become "3,7".
        val params = mapOf(
            "productType" to productType,
            "productPlatform" to productPlatform,
            "productId" to productId,
            "productName" to productName,
            "version" to AppContext.getVersionCode(),
            "force" to cfg.isForceRefresh,
            "ids" to requested.joinToString(","))
        ServerRequest(joinPath(host, PATH)).setEncode(true, !cfg.isForceRefresh).setParams(params)
            .setCallback(object : ServerRequest.ResponseCallback {
                override fun shouldDecrypt(data: String?): Boolean = true

                override fun onDecoded(data: String?) {
                    // Null or non-JSON data is reported as noData, and lastUpdateTime keeps its
                    // old value.
                    val json = try {
                        JSONObject(data ?: "")
                    } catch (e: Exception) {
                        cfg.listener.onError(ConfigLoader.ErrorCode.noData())
                        return
                    }
                    // The same stamp goes to the listener and to later isUpdatedSince checks.
                    lastUpdateTime = System.currentTimeMillis()
                    cfg.listener.onSuccess(json, lastUpdateTime)
                }

                override fun onError(e: Exception?) {
                    // Transport failures get code 1000, with a generic message when the exception
                    // carries none.
                    cfg.listener.onError(ConfigLoader.ErrorCode(1000, e?.message ?: "Network error"))
                }
            }).send()
    }

    companion object {
        const val PATH = "/api/strategy/config"
    }
}
