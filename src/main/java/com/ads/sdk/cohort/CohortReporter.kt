package com.ads.sdk.cohort

import com.dorbetor.country.CountryProvider
import com.milevio.StatisticsReporter

/**
 * The user's cohort: the country, and the privacy region it lies in (1 the European Economic Area,
 * 0 elsewhere), reported with a tag.
 */
class CohortReporter private constructor() {
    fun getCountry(): String? = CountryProvider.country()

    fun isRegionKnown(): Boolean = getCountry() != null

    fun getRegion(): Int = if (getCountry() in EEA) 1 else 0

    fun report(country: String, region: Int, tag: String) {
        StatisticsReporter.logEvent("user_cohort", "country", country, "region", region.toString(), "tag", tag)
    }

    companion object {
        private val EEA = setOf("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO")
        private val reporter = CohortReporter()

        @JvmStatic
        fun get(): CohortReporter = reporter
    }
}
