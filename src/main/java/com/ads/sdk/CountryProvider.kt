package com.ads.sdk

/** The device's country (com.dorbetor.country.CountryProvider). */
object CountryProvider {
    @JvmStatic
    fun getCountryCode(): String? = com.dorbetor.country.CountryProvider.country()
}
