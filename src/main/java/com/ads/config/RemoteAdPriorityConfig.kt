/*
 * Fetches per-unit ad priority lists from a remote endpoint and answers lookups by unit id. The
 * loader overrides supply the request parameters and the default data, which is a debug value or a
 * raw resource. transformData decodes each payload and parses it into sorted AdPriority lists held
 * in priorityMap. On a fetch error, when a fallback unit id exists, a PriorityConfig built on the
 * same raw resource is fetched. While status is 3, lookups go to that fallback. The class
 * registers itself as the loader's listener and forwards events to any outside listener.
 */
package com.ads.config

import com.ads.sdk.BuildFlags
import com.ads.sdk.CountryProvider
import com.ads.sdk.InstallInfo
import com.ads.sdk.ResponseTransform
import com.online.config.RemoteConfigLoader
import com.oblara.core.attribution.AppSettings
import com.android.absbase.AppContext
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.joinPath
import org.json.JSONObject

class RemoteAdPriorityConfig(
    private val host: String,
    private val productType: String,
    private val productPlatform: String,
    private val defaultRawId: Int,
    private val fallbackUnitId: String?
) : RemoteConfigLoader("apxxxxx", joinPath(host, PRIORITY_PATH)), PriorityProvider, RemoteConfigLoader.RemoteListener {

    /**
     * Null until the first transform. After that it is replaced whole on each transform.
     */
    private var priorityMap: Map<String, ArrayList<AdPriority>>? = null
    /**
     * Created on the first error, and only when fallbackUnitId is non-empty.
     */
    private var fallback: PriorityConfig? = null

    private var listener: RemoteConfigLoader.RemoteListener? = null

    init {
        // Registering before the first request means update and error events reach this class,
        // which forwards them and sets up the fallback.
        setListener(this)
        requestUpdate()
    }

    override fun onUpdated(time: Long) {
        listener?.onUpdated(time)
    }

    override fun onError(error: RemoteConfigLoader.ConfigError?) {
        listener?.onError(error)
        if (!fallbackUnitId.isNullOrEmpty()) {
            ErrorLogger.e(TAG, "new config request error: $error, start request old")
            // The fallback is built and disabled once, but it is fetched again on every error.
            if (fallback == null) {
                fallback = PriorityConfig()
                fallback!!.setConfig(defaultRawId, fallbackUnitId)
                fallback!!.setEnabled(false)
            }
            fallback!!.fetchConfig()
        }
    }

    override fun setListener(remoteListener: RemoteConfigLoader.RemoteListener) {
        // Only this instance reaches the base loader. Any other listener is stored for forwarding
        // and replaces the previous one.
        if (remoteListener == this) {
            super.setListener(remoteListener)
        } else {
            this.listener = remoteListener
        }
    }

    override fun getDefaultData(): String? {
        if (BuildFlags.isDebug()) {
            val config = BuildFlags.getDebugValue("adpriority")
            config?.toString()?.let {
                return it
            }
        }
        // The raw resource is read whole and decoded as UTF-8. A read failure returns null.
        return try {
            AppContext.getContext().resources.openRawResource(defaultRawId).use { String(it.readBytes()) }
        } catch (e: Exception) {
            ErrorLogger.e(TAG, "load default data [$defaultRawId] error: $e")
            null
        }
    }

    override fun transformData(data: String, isWrite: Boolean): String? {
        var result = data
        // A non-JSON payload loses two characters at each end before decoding. A 10-character
        // payload passes indices 2 to 7. One too short or not decodable leaves no priorities.
        if (!data.trim().startsWith("{")) {
            result = try {
                val value = data.substring(2, data.length - 2)
                ResponseTransform.decode(value)
            } catch (e: Exception) {
                ""
            }
        }
        if (BuildFlags.isDebug()) {
            ErrorLogger.d(TAG, "remote priority: $result")
        }
        // Each top-level key with an array value becomes a sorted list under its trimmed key, and
        // non-array values are skipped. If parsing fails partway, only the keys read before the
        // failure remain.
        val priorities: MutableMap<String, ArrayList<AdPriority>> = HashMap()
        try {
            val jsonObject = JSONObject(result)
            val it = jsonObject.keys()
            while (it.hasNext()) {
                val key = it.next()
                val priorityUnitJson = jsonObject.optJSONArray(key)
                if (priorityUnitJson != null) {
                    val adPriorities = ArrayList<AdPriority>()
                    for (i in 0 until priorityUnitJson.length()) {
                        AdPriority.fromJson(priorityUnitJson.optJSONObject(i))?.let { adPriorities.add(it) }
                    }
                    adPriorities.sort()
                    priorities[key.trim()] = adPriorities
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // The map is replaced even when parsing fails, so an unparsable payload leaves no
        // priorities. The returned value is the decoded text.
        priorityMap = priorities
        return result
    }

    override fun getRequestParams(): Map<String, Any?> {
        val sourceKey: String = AppSettings.instance.getSourceKey()
        var version: Int = AppContext.getVersionCode()
        val installDay: Int = InstallInfo.getInstallDay()
        val installDate: Long = InstallInfo.getInstallTime()
        val countryCode: String = CountryProvider.getCountryCode() ?: ""
        if (BuildFlags.isDebug()) {
            // The debug version override applies only when the stored value is an Int. A missing
            // country code is sent as "".
            BuildFlags.getDebugValue("appVersionCode")?.let {
                if (it is Int) version = it
            }
        }
        return mapOf(
                "productType" to productType,
                "productNo" to AppContext.getProductNo(),
                "productPlatform" to productPlatform,
                "sourceKey" to sourceKey,
                "version" to version,
                "sdkVersion" to 1,
                "installDay" to installDay,
                "installDate" to installDate,
                "countryCode" to countryCode
        )
    }

    fun getPriorities(unitId: String): ArrayList<AdPriority>? {
        // Every lookup asks the base loader for an update first. With status 3 and no fallback
        // yet, the result is null.
        requestUpdate()
        // 状态为3时使用旧配置
        if (status == 3) {
            return fallback?.getPriorities(unitId)
        }
        return priorityMap?.get(unitId)
    }

    override fun iteratorFor(unitId: String): Iterator<AdPriority>? {
        // Status 3 goes straight to the fallback without requesting an update. Other statuses
        // reach requestUpdate through getPriorities.
        if (status == 3) {
            return fallback?.iteratorFor(unitId)
        }
        return getPriorities(unitId)?.iterator()
    }

    override fun hasPriority(unitId: String, type: Int): Boolean {
        // Returns false when status is 3 and no fallback exists. No update is requested here.
        if (status == 3) {
            return fallback?.hasPriority(unitId, type) ?: false
        }
        // Matches by numericName, so entries whose name is not an integer match type 0.
        return priorityMap?.get(unitId)?.firstOrNull { it.numericName == type } != null
    }

    companion object {

        /**
         * Joined to the host in the constructor to form the config URL.
         */
        private const val PRIORITY_PATH = "/api/strategy/ad/priority"

        private val TAG = if (BuildFlags.isDebug())
            BuildFlags.getTag() else
            RemoteAdPriorityConfig::class.java.name
    }
}
