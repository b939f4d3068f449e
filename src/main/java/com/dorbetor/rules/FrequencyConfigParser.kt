/*
 * Parses a JSON rule array into FrequencyConfig objects. The parser's parseRule delegates to the
 * nested Factory, which builds a fresh config and fills it through parse. The config exposes four
 * read-only settings taken from the object that RuleSet.Rule.parse returns: two intervals in
 * seconds, a maximum count and a diffscene flag.
 */
package com.dorbetor.rules

import org.json.JSONArray
import org.json.JSONObject

class FrequencyConfigParser : RuleSet<FrequencyConfigParser.FrequencyConfig>() {
    override fun parseRule(array: JSONArray): FrequencyConfig {
        return createConfig(array)
    }

    protected fun createConfig(jsonArray: JSONArray): FrequencyConfig {
        return FrequencyConfig.Factory.create(jsonArray)
    }

    class FrequencyConfig : RuleSet.Rule() {
        var intervalSec = 60L
            private set
        var maxCount = 10
            private set
        var diffScene = false
            private set

        var reqIntervalSec = 60L
            private set

        override fun parse(jsonArray: JSONArray): JSONObject {
            val obj = super.parse(jsonArray)
            // Each fallback is the field's current value, so on a fresh instance absent keys leave
            // 60, 10, false and 60.
            intervalSec = obj.optLong("interval", intervalSec)
            maxCount = obj.optInt("maxCount", maxCount)
            diffScene = obj.optBoolean("diffscene", diffScene)
            reqIntervalSec = obj.optLong("reqInterval", reqIntervalSec)
            return obj
        }

        companion object Factory {
            fun create(jsonArray: JSONArray): FrequencyConfig {
                val config = FrequencyConfig()
                config.parse(jsonArray)
                return config
            }
        }
    }

    companion object
}
