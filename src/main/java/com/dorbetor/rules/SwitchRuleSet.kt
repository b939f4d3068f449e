/*
 * Parses each group of candidate entries into a SwitchRule. Rule.parse filters and merges the
 * entries, and the rule then reads its on/off flag and copies every top-level key of the merged
 * object into a PushMessage as a string.
 */
package com.dorbetor.rules

import com.melvirex.broadcast.PushManager.PushMessage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SwitchRuleSet : RuleSet<SwitchRuleSet.SwitchRule>() {
    @Throws(JSONException::class)
    public override fun parseRule(array: JSONArray): SwitchRule {
        return createRule(array)
    }

    @Throws(JSONException::class)
    protected fun createRule(arr: JSONArray): SwitchRule {
        return SwitchRule.SwitchRuleCreator.create(arr)
    }

    class SwitchRule : RuleSet.Rule() {
        var enabled: Boolean = false
            private set


        @Throws(JSONException::class)
        override fun parse(jsonArray: JSONArray): JSONObject {
            val jsonObject = super.parse(jsonArray)
            // A missing switch key counts as enabled, and any value other than 1 disables the
            // rule.
            enabled = jsonObject.optInt("switch", 1) == 1

            // optString gives non-string values such as numbers as text, so config receives every
            // key of the merged object.
            val message = PushMessage.FACTORY.create()
            val i: Iterator<String> = jsonObject.keys()
            while (i.hasNext()) {
                val k = i.next()
                val v = jsonObject.optString(k, "")
                message.put(k, v)
            }
            config = message

            return jsonObject
        }

        var config: PushMessage? = null
            private set

        companion object SwitchRuleCreator {
            @Throws(JSONException::class)
            fun create(arr: JSONArray): SwitchRule {
                val rule = SwitchRule()
                rule.parse(arr)
                return rule
            }

        }

    }

}
