/*
 * Parses a popup rule from a JSON array into PopupConfig, which holds mostly private settings and
 * exposes a few of them: switch state, count, vid, entrances and durations converted to
 * milliseconds. PopupConfigParser.parseRule goes through the Factory, which calls parse once.
 * resolveCtype may then be called repeatedly and updates ctype in place.
 */
package com.dorbetor.rules

import com.dorbetor.sdk.StyleConfig
import com.dorbetor.sdk.range.RangeChecker
import com.android.absbase.utils.optStringArray
import com.android.absbase.utils.splitTrimmed
import org.json.JSONArray
import org.json.JSONObject

class PopupConfigParser : RuleSet<PopupConfigParser.PopupConfig>() {
    override fun parseRule(array: JSONArray): PopupConfig {
        return createConfig(array)
    }

    protected fun createConfig(jsonArray: JSONArray): PopupConfig {
        return PopupConfig.Factory.create(jsonArray)
    }

    open class PopupConfig : RuleSet.Rule() {
        private var delayMinutes = -1
        private var udelayMinutes = -1
        private var switchOn = 0
        private var style = ""
        private var style2 = ""
        private var ids: ArrayList<Int>? = null
        private var intervalMinutes = 0
        var count = 0
            private set
        var vid: String? = null
            private set
        private var ctype = 0
        private var crange = 0
        private var extra = 0f
        private var atype2: Array<String>? = null
        var entrances: Array<String>? = null
            private set
        private var config: StyleConfig? = null

        val isSwitchOn: Boolean
            get() = switchOn == 1

        /**
         * Minutes are multiplied as Long, so large values do not overflow Int; for an interval of
         * 5 the result is 300000 ms.
         */
        val intervalMs: Long
            get() = intervalMinutes * 60L * 1000L

        /**
         * A delay of -1, whether absent or given explicitly, maps to the fixed 172800000 ms
         * default; a delay of 30 gives 1800000 ms.
         */
        val delayMs: Long
            get() = if (delayMinutes == -1) 172800000L else delayMinutes * 60L * 1000L

        val udelayMs: Long
            get() = if (udelayMinutes == -1) 172800000L else udelayMinutes * 60L * 1000L

        /**
         * crange 有效时，按 minute 是否在范围内将 ctype 设为 5 或 2
         * */
        fun resolveCtype(minute: Int): Int {
            // With crange at -1 the stored ctype is returned unchanged. Otherwise the result is
            // written back to ctype, replacing the parsed value for later calls.
            if (crange != -1) {
                if (RangeChecker.inRange(minute, crange)) {
                    ctype = 5
                } else {
                    ctype = 2
                }
            }
            return ctype;
        }

        override fun parse(jsonArray: JSONArray): JSONObject {
            val jsonObject = super.parse(jsonArray)
            // Every field is reset on each parse, with these defaults when a key is absent; count
            // becomes 1 rather than its initializer 0.
            delayMinutes = jsonObject.optInt("delay", -1)
            udelayMinutes = jsonObject.optInt("udelay", -1)
            switchOn = jsonObject.optInt("switch", 0)
            style = jsonObject.optString("style", "0")
            style2 = jsonObject.optString("style2", "-1")
            intervalMinutes = jsonObject.optInt("interval", 0)
            count = jsonObject.optInt("count", 1)
            vid = jsonObject.optString("vid", null)?.trim()
            ctype = jsonObject.optInt("ctype", 5)
            crange = jsonObject.optInt("crange", -1)
            extra = jsonObject.optDouble("extra", 0.0).toFloat()
            atype2 = jsonObject.optStringArray("atype2")
            entrances = jsonObject.optStringArray("entrance", defaultValue = null)
            // Pieces of style that are not integers are dropped, so after parse ids may be empty
            // but is never null.
            ids = ArrayList(
                style.splitTrimmed()
                    .mapNotNull { it.toIntOrNull() }
            )
            config = StyleConfig.from(style2)
            return jsonObject
        }

        companion object Factory {
            fun create(jsonArray: JSONArray): PopupConfig {
                val config = PopupConfig()
                config.parse(jsonArray)
                return config
            }
        }
    }
}
