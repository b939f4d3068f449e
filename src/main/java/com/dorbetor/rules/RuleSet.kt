/*
 * Builds rule sets from JSON whose "rules" array holds groups of candidate entries, keeps one Rule
 * per group built from the entries that fit this device, and reports the first rule's content at
 * most once a day per set id. The factory creates the subclass by reflection and calls load, which
 * hands each group to the subclass's parseRule. Rule.parse filters a group's entries through
 * matches, which tests user type, country and app version code, and merges the entries that pass.
 */
package com.dorbetor.rules

import android.text.TextUtils
import com.oblara.core.attribution.AppSettings
import com.dorbetor.country.CountryProvider
import com.android.absbase.AppContext
import com.android.absbase.utils.Prefs
import com.android.absbase.utils.merge
import com.android.absbase.utils.splitAllByRegex
import com.android.absbase.utils.splitTrimmed
import com.android.absbase.utils.toMap
import com.app.report.Reporter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class RuleSet<TConfig : RuleSet.Rule> {
    companion object RuleFactory {
        /**
         * Instantiates c through its no-argument constructor and loads it; a null class, a failed
         * instantiation or any Throwable from load yields null.
         */
        fun <T : RuleSet<*>>createFromJson(id: Int, jsonObject: JSONObject, c: Class<T>?): T? {
            try {
                val set = c?.newInstance() ?: return null
                set.load(id, jsonObject)
                return set
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * The string is parsed first, so malformed JSON returns null before any instance is
         * created.
         */
        fun <T : RuleSet<*>>createFromString(id: Int, jsonStr: String, c: Class<T>?): T? {
            val json = try {
                JSONObject(jsonStr)
            } catch (e: Throwable) {
                e.printStackTrace()
                return null
            }
            return RuleSet.createFromJson(id, json, c)
        }
    }

    private var id: Int = 0
    /**
     * Stays null until load sees a non-empty "rules" array.
     */
    var rules: ArrayList<TConfig>? = null
        private set

    val firstRule: TConfig?
        get() {
            return rules?.firstOrNull()
        }

    override fun toString(): String {
        return "id:$id"
    }

    /**
     * Receives one inner array of candidate entries; a JSONException thrown here aborts the whole
     * load.
     */
    @Throws(JSONException::class)
    protected abstract fun parseRule(array: JSONArray): TConfig

    /**
     * The id is stored before parsing, even when parsing then fails. Rules are assigned only after
     * every group has parsed, so a failure keeps the previous list.
     */
    fun load(id: Int, jsonObject: JSONObject?): Boolean {
        if (jsonObject == null) return false
        this.id = id
        try {
            val jArr = jsonObject.optJSONArray("rules")
            if (jArr != null) {
                val count = jArr.length()
                if (count > 0) {
                    val rules = ArrayList<TConfig>(count)
                    for (i in 0..count - 1) {
                        val jsonArray = jArr.getJSONArray(i) ?: continue
                        rules.add(parseRule(jsonArray))
                    }
                    this.rules = rules
                }
            }
        } catch (t: JSONException) {
            t.printStackTrace()
            return false
        }
        // report rule content
        val key = "sbid_${id}_report_time"
        val pref = Prefs.instance()
        val lastReportTime = pref.getLong(key, 0)
        val current = System.currentTimeMillis()
        // Reports at most once per 24 hours (86,400,000 ms) per id, and a stored 0 means never
        // reported. Example: a last report at 1,000 ms and now 86,400,999 ms differ by 86,399,999,
        // so nothing is sent.
        if (lastReportTime == 0L || current - lastReportTime >= 24 * 60 * 60 * 1000) {
            val jsonItems =
                firstRule?.jsonItems?.map { it -> it.toMap() } ?: return true
            val country = CountryProvider.country() ?: "unknown"
            val buyUser = AppSettings.instance.isBuyUser()
            val buySource = AppSettings.instance.getBuyUserSource() ?: "unknown"
            val versionCode = AppContext.getVersionCode()
            val data = hashMapOf(
                        Pair("strategyId", id),
                        Pair("country", country),
                        Pair("buyUser", buyUser),
                        Pair("buyUserSource", buySource),
                        Pair("appVersionCode", versionCode),
                        Pair("strategy", jsonItems))
            Reporter.reportData(AppContext.getContext(), 5, data)
            // Stored only after reportData returns, which starts the next 24-hour window.
            pref.putLong(key, current)
        }
        return true
    }

    /**
     * zones, utype and ranges are overwritten on every matches call, so they describe the last
     * entry tested.
     */
    abstract class Rule {
        var jsonItems: List<JSONObject>? = null
        private var zones: Array<String> = emptyArray()
        private var utype = -1
        var abVersion = 1
            private set
        var tag = ""
            private set
        private var ranges: Array<Int?> = emptyArray()

        /**
         * Starts from the first entry if it matches, then merges every later matching entry into it.
         */
        @Throws(JSONException::class)
        protected open fun parse(jsonArray: JSONArray): JSONObject {
            // If the first entry matches, that same object becomes the base and later merges
            // change it in place. Otherwise the result holds only later matching entries.
            var jsonObject = JSONObject()
            if (jsonArray.length() > 0) {
                val tempObj = jsonArray.optJSONObject(0)
                if (matches(tempObj)) {
                    jsonObject = tempObj
                }
            }
            for (i in 1 until jsonArray.length()) {
                val tmpJsonObj = jsonArray.optJSONObject(i)
                if (matches(tmpJsonObj)) {
                    jsonObject.merge(true, tmpJsonObj)
                }
            }
            // abv defaults to 1 and tag to an empty string.
            abVersion = jsonObject.optInt("abv", 1)
            tag = jsonObject.optString("tag", "")
            jsonItems = mutableListOf(jsonObject)
            return jsonObject
        }

        /**
         * Runs three checks in order, each only if the previous one passed: user type, country
         * list, then version ranges.
         */
        protected fun matches(jsonObject: JSONObject): Boolean {
            var matches: Boolean = true
            // check user type
            utype = jsonObject.optInt("utype", -2)
            // -2 means utype is absent and skips the check. -1 matches everyone, 0 matches only
            // buy users, 1 only other users, and any other value never matches.
            if (utype != -2) {
                val isBuyUser = AppSettings.instance.isBuyUser()
                if (utype != -1 &&
                    (!isBuyUser || utype != 0) && (isBuyUser || utype != 1)) {
                    matches = false
                }
            }
            // check zone
            if (matches) {
                // An entry with zc starts as not matching, and blank zones are skipped. A plain
                // code matches its country, ignoring case. A ~code rejects the entry at once on
                // equality and otherwise counts as a match. Example: with "~US" and "CN", the
                // country US returns false, while FR and CN both match.
                val vString: String? = jsonObject.optString("zc", null)
                if (vString != null) {
                    zones = vString.splitTrimmed()
                    matches = false
                    // If user include zone.
                    val country = CountryProvider.country()
                    for (zone in zones) {
                        if (TextUtils.isEmpty(zone)) continue
                        if (zone.startsWith("~")) {
                            val exclude = zone.substring(1)
                            if (exclude.equals(country, true)) {
                                return false
                            } else {
                                matches = true
                            }
                        } else {
                            if (zone.equals(country, true)) {
                                matches = true
                                break
                            }
                        }
                    }
                }
            }
            // Check versions.
            if (matches) {
                // Without sv, the entry matches on user type and zone alone.
                val vString = jsonObject.optString("sv", null) ?: return true
                val vArr = vString.splitTrimmed()
                val ranges = ArrayList<Int?>()
                // Each entry becomes a start/end pair, and a single number serves as both ends, so
                // the list has even length. Example: "10-20" and "35" give [10, 20, 35, 35].
                vArr.forEach {
                    val invVArr = it.splitAllByRegex("\\s*-\\s*")
                            .map { it.toIntOrNull() }
                    if (invVArr.size == 1) {
                        val v = invVArr[0]
                        if (v != null) {
                            ranges.add(v)
                            ranges.add(v)
                        }
                    } else if (invVArr.size == 2) {
                        ranges.add(invVArr[0])
                        ranges.add(invVArr[1])
                    }
                }
                this.ranges = ranges.toTypedArray()
                val versionCode = AppContext.getVersionCode()
                var matched = false
                var i = 0
                var size = ranges.size
                while (i < size) {
                    // A null bound is open. Version code 35 fails 10..20 but fits 35..35. An sv
                    // with no usable entries never matches.
                    val start = ranges[i] ?: 1
                    val end = ranges[i + 1] ?: Int.MAX_VALUE
                    if (start <= versionCode && end >= versionCode) {
                        matched = true
                        break
                    }
                    i += 2
                }
                matches = matched
            }
            return matches
        }

        /**
         * Walks up to Any, appending name:value for each declared field; any field that can't be
         * read is left out.
         */
        override fun toString(): String {
            val buffer = StringBuffer()
            var clazz: Class<*>? = javaClass
            while (clazz != null && clazz != Any::class.java) {
                clazz.declaredFields.forEach {
                    try {
                        buffer.append(String.format("%s:%s,", it.name, it.get(this@Rule).toString()))
                    } catch (e: Exception) {
                    }
                }
                clazz = clazz?.superclass
            }
            return buffer.toString()
        }
    }


}
