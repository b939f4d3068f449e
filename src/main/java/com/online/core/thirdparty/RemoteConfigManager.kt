package com.online.core.thirdparty

import org.json.JSONObject

/** The third-party remote config; the bundled priority config carries its fallback values under "tci". */
object RemoteConfigManager {
    @Volatile
    var fallback: JSONObject = JSONObject()
        private set

    @JvmStatic
    fun loadFallback(root: JSONObject) {
        fallback = root.optJSONObject("tci") ?: JSONObject()
    }
}
