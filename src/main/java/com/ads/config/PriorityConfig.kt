/*
 * Local PriorityProvider fed by DataRequester. setConfig registers the "adpy" request through
 * configure, with an 8-hour interval and the "scpy" cache key. onDataLoaded parses the JSON into a
 * map from unit id to a sorted AdPriority list. getPriorities asks for a refresh and reads that
 * map; hasPriority reads it without asking. Until data arrives the map is null, so iteratorFor
 * returns null and hasPriority false.
 */
package com.ads.config

import android.text.TextUtils
import com.ads.core.ResponseTransform
import com.online.core.thirdparty.RemoteConfigManager
import com.online.config.DataRequester
import com.android.absbase.utils.AbsUtils
import com.android.absbase.utils.DebugFlags
import org.json.JSONException
import org.json.JSONObject

class PriorityConfig : DataRequester(), PriorityProvider {

    companion object {
        private var cacheKey: String = "scpy"
    }

    private var priorityMap: Map<String, ArrayList<AdPriority>>? = null

    private var adType: Int = -1
    private var fallbackKey: String? = null

    /**
     * Runs setConfig again with the stored values each time and always answers false.
     */
    override fun shouldRefresh(): Boolean {

        ensureHandler()
        return false
    }

    private fun ensureHandler() {

        setConfig(adType, fallbackKey)
    }

    fun setConfig(adType: Int, fallbackKey: String?) {

        // On legacy builds that are not debuggable, nothing is stored or configured.
        if (AbsUtils.isLegacy() && !DebugFlags.isDebuggable()) return

        this.adType = adType
        this.fallbackKey = fallbackKey
        // Needs adType above 0 or a non-empty fallbackKey; adType 0 with a null key stores the
        // values and configures nothing.
        if (this.adType <= 0 && TextUtils.isEmpty(this.fallbackKey)) return
        // 8 hours in milliseconds
        configure("adpy", adType, fallbackKey, 28800000L, cacheKey)
    }

    fun getPriorities(unitId: String): ArrayList<AdPriority>? {

        requestRefresh()
        // Returns the map as last parsed, whatever requestRefresh leads to.
        return priorityMap?.get(unitId)
    }

    override fun iteratorFor(unitId: String) = getPriorities(unitId)?.iterator()

    override fun hasPriority(unitId: String, type: Int): Boolean {

        val priorities = priorityMap?.get(unitId)
        // An entry counts when its numericName equals type.
        val found = priorities?.find { it.numericName == type }
        return found != null
    }

    protected fun parseConfig(data: String): Map<String, ArrayList<AdPriority>> {

        val map = HashMap<String, ArrayList<AdPriority>>()

        try {
            var json = data
            // A body not starting with "{" loses its first two and last two characters before the
            // transform; one shorter than four characters throws and yields an empty map.
            if (!json.trim { it <= ' ' }.startsWith("{"))
                json = ResponseTransform.transform(json.substring(2, json.length - 2))

            val root = JSONObject(json)
            // "tci" goes to RemoteConfigManager.loadFallback and is never read as a unit id.
            val hasFallback = root.has("tci")

            if (hasFallback) RemoteConfigManager.loadFallback(root)

            val keys = root.keys()

            while (keys.hasNext()) {

                val key = keys.next()

                if (hasFallback && key == "tci") continue

                // Keys whose value is not an array are skipped.
                val arr = root.optJSONArray(key) ?: continue
                val list = ArrayList<AdPriority>()
                val len = arr.length()

                // Entries that fromJson rejects are dropped.
                for (i in 0 until len) { val p = AdPriority.fromJson(arr.optJSONObject(i)); if (p != null) list.add(p) }

                // The natural order of AdPriority sets the order in which AdChain tries the
                // entries.
                list.sort()
                // Keys are trimmed, so " unit1 " is stored as "unit1".
                map[key.trim { it <= ' ' }] = list
            }

        } catch (e: JSONException) { e.printStackTrace() } catch (e: Exception) {e.printStackTrace()}

        return map
    }

    override fun onDataLoaded(data: String, fromCache: Boolean) {

        // The whole map is replaced, whether the data came from cache or not.
        priorityMap = parseConfig(data)
    }

    fun fetchConfig(url: String? = null) {

        // A null or empty url falls back to the configured url.
        load(
            if (url != null && !url.isEmpty()) url else this.url,
            3,
            true
        )
    }
}
