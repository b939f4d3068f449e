package com.ads.config.loader.base

import android.os.Build
import com.android.absbase.utils.parseIntOrDefault
import com.android.absbase.utils.splitTrimmed
import com.dorbetor.rules.RuleSet
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

/**
 * Parser for ad switches to allow controlled enabling/disabling at runtime.
 */
class AdSwitchParser : RuleSet<AdSwitchParser.SwitchConfig>() {

    override fun parseRule(ja: JSONArray): SwitchConfig {
        return parse(ja)
    }

    /**
     * Parses the switch configuration from a JSONArray.
     *
     * @param jsonArray JSONArray containing switch configuration.
     * @return SwitchConfig object representing the parsed switches.
     */
    protected fun parse(jsonArray: JSONArray): SwitchConfig {
        return SwitchConfig.create(jsonArray)
    }

    open class SwitchConfig : RuleSet.Rule() {

        companion object {
            /**
             * Creates a SwitchConfig instance from a JSONArray.
             */
            fun create(jsonArray: JSONArray): SwitchConfig {
                // A fresh instance is built per array, so switches from earlier configs never
                // carry over.
                return SwitchConfig().apply { parse(jsonArray) }
            }
        }

        /**
         * Stores ad type switches: key = ad type, value = enabled/disabled
         */
        private val adTypeSwitches = HashMap<Int, Boolean>()

        /**
         * Determines if a particular ad type is enabled.
         *
         * @param adType Ad type constant
         * @return true if enabled or not configured, false otherwise
         */
        fun isAdTypeEnabled(adType: Int): Boolean {
            // Map.getOrDefault needs API 24 (N). Both branches treat an unlisted type as enabled.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                adTypeSwitches.getOrDefault(adType, true)
            } else {
                adTypeSwitches[adType] ?: true
            }
        }

        /**
         * Parses switch configuration from JSONArray.
         *
         * @param jsonArray JSONArray of ad switch configs
         * @return the parsed JSONObject
         */
        override fun parse(jsonArray: JSONArray): JSONObject {
            val switchJob = super.parse(jsonArray)
            // Only the "ads" object is read. Without it, every type stays enabled.
            val adObj = switchJob.optJSONObject("ads")

            if (adObj != null) {
                val keys = adObj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // A value of 1 enables and any other integer disables. A non-integer value
                    // throws from getInt. A key may list several types, and entries that do not
                    // parse as integers are dropped. A type listed under more than one key takes
                    // whichever value is read last.
                    val enabled = adObj.getInt(key) == 1
                    key.splitTrimmed()
                        .map { it.parseIntOrDefault(-1) }
                        .filter { it != -1 }
                        .forEach { adTypeSwitches[it] = enabled }
                }
            }

            return switchJob
        }
    }
}
