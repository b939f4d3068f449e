/*
 * Turns a JSON rule array into a SingleBillingConfig: parseRule goes through createConfig to
 * SingleBillingConfig.create, which builds an instance and parses it at once. parse reads a
 * config-wide switch and then the "sbis" object. Each key of "sbis" is a tag mapping to an array
 * of item objects, and parse groups one SingleBillingInfo per item under that tag in bisByTag.
 */
package com.galtevik.scanner.function.billing

import com.dorbetor.rules.RuleSet
import org.json.JSONArray
import org.json.JSONObject

@Suppress("MemberVisibilityCanBePrivate")
class SingleBillingParser: RuleSet<SingleBillingParser.SingleBillingConfig>() {
    override fun parseRule(array: JSONArray): SingleBillingConfig = createConfig(array)

    protected fun createConfig(jsonArray: JSONArray): SingleBillingConfig =
            SingleBillingConfig.create(jsonArray)

    data class SingleBillingInfo(val sku: String,
                                 val title: String?,
                                 val dest: String?,
                                 val subtitle: String?,
                                 val subdest: String?,
                                 val btnTitle: String?,
                                 var bannerImagePath: String?,
                                 var bannerVideoPath: String?,
                                 val switch: Boolean,
                                 val ab: Int,
                                 val tag: String)

    class SingleBillingConfig : RuleSet.Rule() {
        companion object {
            fun create(jsonArray: JSONArray): SingleBillingConfig =
                    SingleBillingConfig().apply {
                        parse(jsonArray)
                    }
        }

        // 单独配置界面switch
        var enabled: Boolean = true
            private set

        // 单独配置sbis节点下的SingleBillingInfo
        var bisByTag = hashMapOf<String, MutableList<SingleBillingInfo>>()

        override fun parse(jsonArray: JSONArray): JSONObject {
            val ret = super.parse(jsonArray)
            // True only when "switch" is 1 or absent; this is separate from each item's own
            // switch.
            enabled = ret.optInt("switch", 1) == 1
            ret.optJSONObject("sbis")?.let { sbis ->
                val tagKeys = sbis.keys()
                tagKeys?.forEach { tag ->
                    val bis = sbis.optJSONArray(tag)
                    // getOrPut keeps an existing list, so parsing again appends items rather than
                    // replacing them, and a tag with an empty array still gets an empty list.
                    var list = bisByTag.getOrPut(tag) {
                        mutableListOf()
                    }!!
                    // The range runs from 0 through length - 1; a length of 0 gives the empty
                    // range 0..-1, so nothing is added.
                    for (i in 0..bis.length() - 1) {
                        val bi = bis.optJSONObject(i)
                        // This local shadows the config's enabled and only becomes the item's
                        // switch field.
                        val enabled = bi.optInt("switch", 1) == 1
                        // sku and tag default to an empty string when missing, while the text and
                        // banner fields use a null fallback and stay null.
                        val sku = bi.optString("sku")
                        val title = bi.optString("title", null)
                        val dest = bi.optString("dest", null)
                        val subtitle = bi.optString("subtitle", null)
                        val subdest = bi.optString("subdest", null)
                        val btnTitle = bi.optString("btntitle", null)
                        val bannerImagePath = bi.optString("bip", null)
                        val bannerVideoPath = bi.optString("bvp", null)
                        val abValue = bi.optInt("abv", 1)
                        // The item's own "tag" value, which can differ from the sbis key the item
                        // is grouped under.
                        val tag = bi.optString("tag")
                        list.add(SingleBillingInfo(
                                sku,
                                title,
                                dest,
                                subtitle,
                                subdest,
                                btnTitle,
                                bannerImagePath,
                                bannerVideoPath,
                                enabled,
                                abValue,
                                tag
                        ))
                    }
                }
            }
            return ret
        }
    }

}
