package com.oblara.core.attribution

/** The attributed site (install site) id; it names the campaign the install came from. */
class SiteId(private val id: String) {
    fun getCampaignInfo(): String? = id.takeIf { it.isNotBlank() }
}
