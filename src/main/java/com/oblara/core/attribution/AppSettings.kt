package com.oblara.core.attribution

import com.android.absbase.utils.Prefs
import com.dorbetor.sdk.UtmTracker
import org.json.JSONObject

/**
 * The install's attribution, as the attribution tracker set it: its source (utm source), its
 * type (0 organic, 1 Facebook, 2 Google, 99 another network) and its network. A buy user is an
 * install that a paid network brought. Kept in Prefs; every accessor name reaches the same settings.
 */
class AppSettings private constructor() {

    fun setAttribution(source: String, type: Int, network: String) {
        val changed = source != getBuyUserSource()
        Prefs.get().put(SOURCE_KEY, source)
        Prefs.get().put(TYPE_KEY, type)
        Prefs.get().put(NETWORK_KEY, network)
        if (changed) UtmTracker.notifyChanged()
    }

    /** The campaign (site) each network attributed the install to. */
    fun setAttributionInfo(network: String, site: SiteId?) {
        val campaigns = JSONObject(Prefs.get().get(CAMPAIGNS_KEY, "{}"))
        campaigns.put(network, site?.getCampaignInfo() ?: JSONObject.NULL)
        Prefs.get().put(CAMPAIGNS_KEY, campaigns.toString())
    }

    fun getCampaigns(): Map<String, SiteId> {
        val campaigns = JSONObject(Prefs.get().get(CAMPAIGNS_KEY, "{}"))
        return campaigns.keys().asSequence().filter { !campaigns.isNull(it) }.associateWith { SiteId(campaigns.getString(it)) }
    }

    val userType: Int get() = Prefs.get().get(TYPE_KEY, 0)

    fun isBuyUser(): Boolean = userType != 0

    fun isBuyer(): Boolean = isBuyUser()

    fun getBuyUserSource(): String? = Prefs.get().get(SOURCE_KEY, null as String?)

    fun getBuyerSource(): String? = getBuyUserSource()

    /** Whether this is a buy user, as text: "true" or "false", null while no attribution is known. */
    val buyUser: String? get() = getBuyUserSource()?.let { isBuyUser().toString() }

    /** The source as the strategy server keys its configs; empty for an organic install. */
    fun getSourceKey(): String = getBuyUserSource() ?: ""

    companion object {
        private const val SOURCE_KEY = "attr_source"
        private const val TYPE_KEY = "attr_type"
        private const val NETWORK_KEY = "attr_network"
        private const val CAMPAIGNS_KEY = "attr_campaigns"

        val instance = AppSettings()

        fun getSettings(): AppSettings = instance

        fun get(): AppSettings = instance
    }
}
