/*
 * Keeps per-id configuration JSON fetched from a DataProvider and serves it as parsed RuleSet
 * objects. init must run first: it picks StrategyRequest when online or ConfigLoader otherwise,
 * and before that fetches report noInit and findConfig returns null. saveConfigs writes fetched
 * objects to the scconfig preferences and a soft-referenced string map, then notifies listeners.
 * findConfig reads a soft-referenced parse cache, then loadConfigString, which falls back to
 * preferences and finally to an asynchronous fetch. Pending ids are refetched by RefreshTask, on
 * UTM source changes and when the provider reports an update.
 */
package com.dorbetor.sdk.config

import android.content.SharedPreferences
import android.text.TextUtils
import android.util.SparseArray
import com.dorbetor.sdk.BuildFlags
import com.dorbetor.sdk.UtmTracker
import com.android.absbase.AppContext
import com.android.absbase.SharedPrefs
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.service.JobAssignmentService
import com.android.absbase.utils.DebugFlags
import com.android.absbase.utils.Prefs
import com.online.config.ConfigLoader
import com.online.config.DataProvider
import com.online.config.StrategyRequest
import com.dorbetor.rules.RuleSet
import org.json.JSONObject
import java.lang.ref.SoftReference

class ConfigManager private constructor() {
    /**
     * Ids refetched together by flushPendingIds; ids are only ever added, never removed.
     */
    private val pendingIds = HashSet<Int>()
    /**
     * Both caches are soft references that the garbage collector may clear; each reader recreates
     * an empty container when get returns null.
     */
    private var stringCache = SoftReference<MutableMap<String, String>>(null)
    private var configCache = SoftReference<SparseArray<RuleSet<*>>>(null)
    private val listeners = mutableMapOf<Int, ConfigChangeListener>()
    private var lastSource: String? = null
    private var lastRefreshTime = 0L
    private var strategy: DataProvider? = null

    companion object {
        private val TAG = if (BuildFlags.isDebug()) BuildFlags.tag() else ConfigManager::class.java.name
        private const val REFRESH_INTERVAL_MS = 5L * 60 * 1000L
        private const val UTM_KEY = "keyssIUM"
        private const val PREFS_NAME = "scconfig"

        val instance = ConfigManager()
    }

    fun getUtmSource(): String = Prefs.get().getString(UTM_KEY, "") ?: ""
    fun setUtmSource(utm_source: String) {
        Prefs.get().putString(UTM_KEY, utm_source)
    }

    fun init(
        online: Boolean,
        remoteHost: String?,
        productType: String,
        productPlatform: String,
        productId: Int,
        productName: String?,
        vararg ids: Int
    ) {
        // On a first init strategy is still null here, so the ids are only recorded; the online
        // request receives them through its constructor.
        addPendingIds(*ids)
        strategy = if (online) {
            // Online mode throws IllegalStateException for a null or empty host; the offline
            // loader accepts a null host.
            check(!remoteHost.isNullOrEmpty()) { "no host" }
            val host = if (BuildFlags.isDebug()) BuildFlags.get("strategyHost") as? String ?: remoteHost else remoteHost
            StrategyRequest(host, productType, productPlatform, productId, productName, *ids)
        } else {
            ConfigLoader(productId, remoteHost)
        }

        JobAssignmentService.start(AppContext.get())
        JobAssignmentService.addListener(RefreshTask())

        UtmTracker.addListener(object : UtmTracker.Listener {
            override fun onUtmChanged() {
                val currentSource = UtmTracker.currentSource()
                // lastSource starts null, so the first notification with a non-null source forces
                // a refresh of all pending ids.
                if (currentSource != lastSource) {
                    flushPendingIds(true)
                    lastSource = currentSource
                }
            }
        })
    }

    private fun toIdKey(id: Int): String = "$id"

    fun addPendingIds(vararg ids: Int) {
        if (ids.isNotEmpty()) {
            for (id in ids) pendingIds.add(id)
        }
        strategy?.prefetch(*ids)
    }

    fun flushPendingIds(forceRefresh: Boolean = false) {
        if (pendingIds.size == 0) return
        fetchConfigs(forceRefresh, *pendingIds.toIntArray())
    }

    fun fetchConfig(funId: Int, forceRefresh: Boolean) {
        fetchConfigs(forceRefresh, funId)
    }

    fun fetchConfigs(forceRefresh: Boolean, vararg ids: Int) {
        fetchConfigsWithCallback(object : ConfigLoader.ConfigListener {
            override fun onSuccess(data: JSONObject?, time: Long) {
                // The time is recorded even when data is null, and errors are logged only on
                // debuggable builds.
                lastRefreshTime = time
                if (data != null) {
                    saveConfigs(data)
                }
            }

            override fun onError(error: ConfigLoader.ErrorCode?) {
                if (DebugFlags.isDebuggable()) {
                    ErrorLogger.error(TAG, "error:${error?.message}")
                }
            }
        }, forceRefresh, *ids)
    }

    fun fetchConfigsWithCallback(
        listener: ConfigLoader.ConfigListener?,
        forceRefresh: Boolean,
        vararg ids: Int
    ) {
        // A null listener ends the call with no callback. Otherwise a missing strategy reports
        // noInit before empty ids can report invalidParams.
        if (listener == null) return
        if (strategy == null) {
            listener.onError(ConfigLoader.ErrorCode.noInit())
            return
        }

        if (ids.isEmpty()) {
            listener.onError(ConfigLoader.ErrorCode.invalidParams())
            return
        }
        val request = ConfigLoader.ConfigRequest(listener).setFunIds(*ids).setForceRefresh(forceRefresh)
        strategy?.deliver(request)
    }

    interface ConfigChangeListener {
        fun onConfigChanged()
    }

    fun registerListener(funId: Int, listener: ConfigChangeListener?) {
        // The id is tracked even when listener is null, and an existing listener for that id is
        // never replaced.
        addPendingIds(funId)
        if (listener != null && !listeners.containsKey(funId)) {
            listeners[funId] = listener
        }
    }

    private fun saveConfigs(data: JSONObject) {
        // Dropping the parsed configs first makes the next findConfig re-parse from the new
        // strings.
        configCache = SoftReference(null)
        val keys = data.keys()
        val prefs = SharedPrefs.get(PREFS_NAME)
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                val jsonObj = data.optJSONObject(key)
                if (jsonObj != null) {
                    val cfgStr = jsonObj.toString()
                    cacheValue(key, cfgStr, true, prefs)
                    // A non-numeric key throws here after its string is already cached and saved;
                    // the exception is swallowed and the loop moves on to the next key.
                    notifyListener(key.toInt(), cfgStr)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    private fun notifyListener(id: Int, cfgStr: String) {
        val listener = listeners[id]
        listener?.onConfigChanged()
    }

    fun <TConfig : RuleSet.Rule, T : RuleSet<TConfig>> getConfig(
        id: Int,
        parserClass: Class<T>?
    ): TConfig? {
        val config = findConfig(id, parserClass)
        // Only the first rule is returned, cast without a check to the caller's type.
        val ruleValue = config?.firstRule
        if (BuildFlags.isDebug()) ErrorLogger.info(TAG, "id:${id}, ${ruleValue?.toString() ?: "config is null"}")
        @Suppress("UNCHECKED_CAST")
        return ruleValue as TConfig?
    }

    fun <TConfig : RuleSet.Rule, T : RuleSet<TConfig>> getConfigList(
        id: Int,
        parserClass: Class<T>?
    ): List<TConfig>? {
        val config = findConfig(id, parserClass)
        return config?.rules
    }

    fun <T : RuleSet<*>> findConfig(id: Int, parserClass: Class<T>?): T? {
        val strategy = this.strategy ?: return null
        // A provider update newer than the last successful fetch triggers a refresh of all pending
        // ids before reading.
        if (strategy.isUpdatedSince(lastRefreshTime)) {
            flushPendingIds(false)
        }
        var cache = configCache.get()
        if (cache == null) {
            cache = SparseArray<RuleSet<*>>()
            configCache = SoftReference(cache)
        }
        var config = cache.get(id)
        if (config == null) {
            val cfgStr = loadConfigString(id)
            if (!TextUtils.isEmpty(cfgStr)) {
                config = RuleSet.createFromString(id, cfgStr, parserClass)
                if (config != null) cache.put(id, config)
            }
        }
        // A cached set from another parser class yields null but stays cached. For example, id 7
        // parsed by SwitchConfigParser and requested with PopupConfigParser returns null. A null
        // parserClass skips the check.
        if (config != null && parserClass != null && !TextUtils.equals(config.javaClass.name, parserClass.name)) return null

        @Suppress("UNCHECKED_CAST")
        return config as T?
    }

    /**
     * Returns the memory copy if present. Otherwise it copies the stored string into memory
     * without rewriting it, or, with nothing stored, starts an asynchronous fetch and returns an
     * empty string, which findConfig treats as no config for now.
     */
    private fun loadConfigString(id: Int): String {
        val idKey = toIdKey(id)
        var cache = stringCache.get()
        if (cache != null) {
            val cached = cache[idKey]
            if (cached != null) return cached
        }

        val prefs = SharedPrefs.get(PREFS_NAME)
        val cfgStr = prefs.getString(idKey, null)
        if (cfgStr != null) {
            cacheValue(idKey, cfgStr, false, prefs)
            return cfgStr
        }
        fetchConfig(id, false)
        return ""
    }

    private fun cacheValue(idKey: String, cfgStr: String, needSave: Boolean, prefs: SharedPreferences) {
        var cache = stringCache.get()
        if (cache == null) {
            cache = HashMap()
            stringCache = SoftReference(cache)
        }
        cache[idKey] = cfgStr
        // needSave is true only for freshly fetched data; apply writes asynchronously.
        if (needSave) prefs.edit().putString(idKey, cfgStr).apply()
    }

    class RefreshTask : JobAssignmentService.JobTask {
        private var lastRunTime = 0L

        override fun execute() {
            instance.flushPendingIds(false)
            lastRunTime = System.currentTimeMillis()
        }

        /**
         * lastRunTime starts at 0, so the first check is ready. After that the task runs again
         * only once more than 7200000 ms, two hours, have passed since the last run.
         */
        override fun isReady(): Boolean = (System.currentTimeMillis() - lastRunTime) > getIntervalMillis()

        override fun getIntervalMillis(): Long = 2 * 60 * 60000L
    }
}
