/*
 * Parses display and loading switches from a rule array. SwitchConfigParser builds SwitchConfig
 * through its Factory, and parse maps numeric flags to booleans and reads a font size that
 * defaults to DEFAULT_FONT_SIZE.
 */
package com.dorbetor.rules

import org.json.JSONArray
import org.json.JSONObject

class SwitchConfigParser : RuleSet<SwitchConfigParser.SwitchConfig>() {
    override fun parseRule(array: JSONArray): SwitchConfig {
        return createConfig(array)
    }

    protected fun createConfig(jsonArray: JSONArray): SwitchConfig {
        return SwitchConfig.Factory.create(jsonArray)
    }

    class SwitchConfig : RuleSet.Rule() {
        var fontSize: Int = DEFAULT_FONT_SIZE
        var autoReload = true
        var autoFetch = true
        private var fcpEnabled = true

        override fun parse(jsonArray: JSONArray): JSONObject {
            val obj = super.parse(jsonArray)
            // Only the value 1 turns a flag on. ar and af default to 0, so an absent key yields
            // false despite the true initializers, while an absent fcp yields true.
            autoReload = 1 == obj.optInt("ar", 0)
            autoFetch = 1 == obj.optInt("af", 0)
            fontSize = obj.optInt("fs", DEFAULT_FONT_SIZE)
            fcpEnabled = 1 == obj.optInt("fcp", 1)
            return obj
        }

        companion object Factory {
            const val DEFAULT_FONT_SIZE = 4

            fun create(jsonArray: JSONArray): SwitchConfig {
                val config = SwitchConfig()
                config.parse(jsonArray)
                return config
            }
        }
    }
}
