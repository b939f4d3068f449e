/*
 * Turns a JSON array of rule data into an InterstitialConfig for the RuleSet base class. parseRule
 * goes through fromJson, which creates a config and has it read its fields from the JSONObject
 * that the base Rule.parse returns. Each field keeps its declared default unless its key is
 * present. The setters are private, so values change only inside parse.
 */
package com.ads.interstitial

import com.dorbetor.rules.RuleSet
import com.android.absbase.utils.splitTrimmed
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class ConfigParser : RuleSet<ConfigParser.InterstitialConfig>() {

    override fun parseRule(array: JSONArray): InterstitialConfig {
        return toConfig(array)
    }

    protected fun toConfig(jsonArray: JSONArray): InterstitialConfig {
        return InterstitialConfig.fromJson(jsonArray)
    }

    class InterstitialConfig : Rule() {
        var countries = defaultCountries
            private set
        var excludedCountries = emptyCountries
            private set
        var url: String? = null
            private set
        var isCommentEnabled = false
            private set
        var cacheSize = 100
            private set
        var isSwitchOn = false
            private set
        var delayMillis: Long = 0
            private set
        var intervalMillis: Long = 300000
            private set
        var count = 5
            private set
        var isEnabled: Boolean = false
            private set

        override fun parse(jsonArray: JSONArray): JSONObject {
            val obj = super.parse(jsonArray)
            val switch = obj.optInt("switch", -1)
            // Only a value of 1 turns the switch on; a missing key, read as -1, or any other
            // number leaves it off.
            isSwitchOn = if (switch == -1) false else switch == 1
            val interval = obj.optInt("interval", -1)
            // Minutes are converted to milliseconds: a missing key gives 5 minutes (300000), and
            // an interval of 2 gives 120000.
            intervalMillis = if (interval == -1) 5 * 60000L else interval * 60000L
            val delay = obj.optInt("delay", -1)
            delayMillis = if (delay == -1) 0 else delay * 60000L
            count = obj.optInt("count", 5)
            // Country lists are trimmed and lower-cased with a fixed locale. A missing or blank
            // value keeps the default, which is us for countries and an empty list for exclusions.
            val sc = obj.optString("sc", null)?.trim()?.lowercase(Locale.ENGLISH)
            if (!sc.isNullOrEmpty()) {
                countries = sc.splitTrimmed()
            }

            val nsc = obj.optString("nsc", null)?.trim()?.lowercase(Locale.ENGLISH)
            if (!nsc.isNullOrEmpty()) {
                excludedCountries = nsc.splitTrimmed()
            }
            val cms = obj.optInt("cmsg", -1)
            // Only a value of exactly 1 enables comments.
            isCommentEnabled = cms != -1 && cms == 1
            cacheSize = obj.optInt("ca", 100)
            url = obj.optString("url", null)
            // eb must be exactly 1; when the key is missing it reads as 0, which means disabled.
            isEnabled = obj.optInt("eb", 0) == 1
            return obj
        }

        companion object ConfigDefaults {
            private val defaultCountries: Array<String> = arrayOf("us")
            private val emptyCountries: Array<String> = arrayOf()

            fun getDefaultCountries(): Array<String> {
                return defaultCountries
            }

            fun getEmptyCountries(): Array<String> {
                return emptyCountries
            }

            fun fromJson(jsonArray: JSONArray) = InterstitialConfig().also {
                it.parse(jsonArray)
            }
        }
    }
}
