package com.adsdk.core

/** The device's country under the ad SDK's name. */
object CountryProvider {
    @JvmStatic
    fun getCountry(): String? = com.dorbetor.country.CountryProvider.country()
}
