package com.dorbetor.country

import android.content.Context
import android.telephony.TelephonyManager
import com.android.absbase.AppContext
import java.util.Locale

/**
 * The device's country as an upper-case ISO code: the SIM's, else the network's, else the locale's.
 */
object CountryProvider {
    @JvmStatic
    fun country(): String? {
        val telephony = AppContext.get().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return listOf(telephony?.simCountryIso, telephony?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrBlank() }?.uppercase(Locale.US)
    }
}
