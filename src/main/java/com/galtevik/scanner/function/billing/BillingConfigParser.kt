/*
 * Turns a JSON rule array into a BillingConfig that holds subscription billing settings. parseRule
 * passes the array to createConfig, which calls BillingConfig.create. That builds an instance and
 * runs parse once, so every field reflects the array when create returns. parse lets the base
 * Rule.parse produce a JSONObject, then copies each key into a field. Sku replacements are read
 * either from a nested object or from a comma-separated string.
 */
package com.galtevik.scanner.function.billing

import com.dorbetor.core.AbStyleConfig
import com.dorbetor.core.AppSettings
import com.android.absbase.utils.splitByRegex
import com.dorbetor.rules.RuleSet
import org.json.JSONArray
import org.json.JSONObject

class BillingConfigParser : RuleSet<BillingConfigParser.BillingConfig>() {
    protected open fun createConfig(jsonArray: JSONArray): BillingConfig {
        return BillingConfig.create(jsonArray)
    }

    override fun parseRule(array: JSONArray): BillingConfig {
        return createConfig(array)
    }

    data class SkuConfig(
        val replaceSku: String,
        val title: String,
        val desc: String,
        val notifyTitle: String,
        val notifyDesc: String,
        val price: String
    )

    class BillingConfig : Rule() {
        /**
         * On only when the "switch" value is exactly 1, so 0, 2 or any other number turns it off;
         * a missing key keeps the current value.
         */
        val isSwitchOn: Boolean
            get() = switchValue == 1
        private var switchValue: Int =
            1  // 订阅付费功能开关，1 为开启

        var style: Int = -1
            private set
        var styleAbConfig: AbStyleConfig? = null
            private set
        var bStyleAbConfig: AbStyleConfig? = null
            private set
        var bundleId: String = ""
            private set
        var bundleVersion: String = ""
        /** The config's id, as the selector lists it, and its sku, as the choice is saved. */
        var configId: String = ""
            private set
        var sku: String = ""
            private set
        var mcId = 1
        var skus = hashMapOf<String, SkuConfig>()
            private set
        var intervalMillis: Long = 10 * 60 * 1000L
            private set
        var sssCount: Int = 3
            private set
        var sswcLimit: Int = 1
            private set

        var sswdLimit: Int = 0
            private set
        var sfnuFlag: Int = 1
            private set
        var bbyCount: Int = -1

        /**
         * The default depends on AppSettings at construction: 50 when limited, otherwise 100. A
         * "cba" key overrides it.
         */
        var cbaLimit: Int = if (AppSettings.instance().isLimited) 50 else 100
            private set
        override fun parse(jsonArray: JSONArray): JSONObject {
            val result = super.parse(jsonArray)
            switchValue = result.optInt("switch", switchValue)
            style = result.optInt("style", style)

            // optString with a null fallback gives null for a missing key, so AbStyleConfig.parse
            // is skipped and the field is set to null.
            styleAbConfig = result.optString("styleAb", null)?.let {
                AbStyleConfig.parse(it)
            }
            bStyleAbConfig = result.optString("bstyleAb", null)?.let {
                AbStyleConfig.parse(it)
            }
            bundleId = result.optString("bi", "").trim()
            configId = result.optString("id", "").trim()
            sku = result.optString("sku", "").trim()
            bundleVersion = result.optString("bv", "").trim()
            desc = result.optString("desc", "").trim()
            bbyCount = result.optInt("bby", bbyCount)
            cbaLimit = result.optInt("cba", cbaLimit)
            sssCount = result.optInt("sss", sssCount)
            sswcLimit = result.optInt("sswc", sswcLimit)
            mcId = result.optInt("ssmcid", mcId)
            sswdLimit = result.optInt("sswd", sswdLimit)
            // ssi is in minutes and, unlike most keys here, falls back to a fixed 10 rather than
            // the current value: ssi 5 gives 5 * 60000 = 300000 ms.
            intervalMillis = result.optInt("ssi", 10) * (60 * 1000L)
            sfnuFlag = result.optInt("sfnu", 1)
            val skuJson = result.opt("skus")
            // skus is never cleared, so entries add to or overwrite those already in the map; a
            // key whose value is not a JSON object is skipped.
            if (skuJson is JSONObject) {
                val keys = skuJson.keys()
                for (key in keys) {
                    skuJson.optJSONObject(key)?.let { skuInfo ->
                        skuInfo.run {
                            SkuConfig(
                                optString("rsku", "").trim(),
                                optString("title", "").trim(),
                                optString("desc", "").trim(),
                                optString("ntitle", "").trim(),
                                optString("ndesc", "").trim(),
                                optString("dprice", "").trim()
                            )
                        }
                    }?.let {
                        skus[key] = it
                    }
                }
            } else if (skuJson is String) {// 字符串格式："sku:rsku, sku:rsku"
                // Pieces without a colon part are dropped, and only the first two parts of a piece
                // are used. An entry is then kept only when the original sku is non-empty and
                // differs from its replacement, so "a:b, c, d:d, e:f:g" stores a->b and e->f.
                skuJson.splitByRegex("\\s*,\\s*")
                    .map {
                        val kv = it.splitByRegex("\\s*:\\s*")
                        if (kv.size >= 2) Pair(kv[0], kv[1]) else null
                    }
                    .mapNotNull { it }
                    .forEach { kv ->
                        val oSku = kv.first
                        val rSku = kv.second
                        if (oSku.isNotEmpty() && rSku != oSku) {
                            skus[oSku] = SkuConfig(rSku, "", "", "", "", "")
                        }
                    }
            }
            return result
        }

        companion object {
            fun create(jsonArray: JSONArray): BillingConfig {
                return BillingConfig()
                    .apply {
                        parse(jsonArray)
                    }
            }
        }

        /**
         * Declared last but written only by parse, which create calls after construction, so its
         * position does not affect the parsed value.
         */
        var desc: String = ""
    }
}
