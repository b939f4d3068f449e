/*
 * Builds per-language text tables from a rule array. LanguageConfigParser hands the array to
 * LanguageConfig.Factory, which parses it into a map from an upper-cased language key to an
 * id-to-text map. getText upper-cases the requested language in the same way, so lookups match
 * regardless of the case used in the JSON or by the caller.
 */
package com.dorbetor.rules

import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

class LanguageConfigParser : RuleSet<LanguageConfigParser.LanguageConfig>() {
    override fun parseRule(array: JSONArray): LanguageConfig {
        return createConfig(array)
    }

    protected fun createConfig(jsonArray: JSONArray): LanguageConfig {
        return LanguageConfig.Factory.create(jsonArray)
    }

    class LanguageConfig : RuleSet.Rule() {
        private val translations = HashMap<String, Map<String, String>>()

        /** The text with this id in this language, or null. */
        fun getText(lang: String, id: String): String? = translations[lang.uppercase(Locale.getDefault())]?.get(id)

        override fun parse(jsonArray: JSONArray): JSONObject {
            val jsonObject = super.parse(jsonArray)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val lang = keys.next()
                // Only values that are JSON objects become tables; any other value under a
                // language key is skipped.
                jsonObject.optJSONObject(lang)?.let { id2stringJson ->
                    val texts = HashMap<String, String>()
                    val ids = id2stringJson.keys()
                    while (ids.hasNext()) {
                        val id = ids.next()
                        val text = id2stringJson.optString(id)
                        text?.let {
                            texts[id] = it
                        }
                    }
                    // Keys are upper-cased with the default locale, so two keys that differ only
                    // in case share one entry, and whichever is read last replaces the other.
                    translations[lang.uppercase(Locale.getDefault())] = texts
                }
            }
            return jsonObject
        }

        companion object Factory {
            fun create(jsonArray: JSONArray): LanguageConfig {
                val config = LanguageConfig()
                config.parse(jsonArray)
                return config
            }
        }
    }
}
