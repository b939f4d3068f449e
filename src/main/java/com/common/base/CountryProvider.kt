package com.common.base

/** The device's country under the base package's name. */
object CountryProvider {
    @JvmStatic
    fun getCountry(): String? = com.dorbetor.country.CountryProvider.country()
}
