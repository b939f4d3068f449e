/*
 * Sends analytics events through Analytics.Event, taking attributes as a flat list of alternating
 * names and values.
 */
package com.milevio

import android.text.TextUtils
import com.analytics.core.Analytics
import com.android.absbase.AppContext

object StatisticsReporter {

    /** Callers that reach the reporter as an instance. */
    val instance: StatisticsReporter get() = this

    fun log(mainEvent: String?, subType: String?, vararg pars: String) = logEventWithSubtype(mainEvent, subType, *pars)

    /**
     * Joins the two parts with an underscore; a null part is rendered as the text "null", so
     * ("scan", null) gives "scan_null".
     */
    fun logEventWithSubtype(mainEvent: String?, subType: String?, vararg pars: String) {
        logEvent("${mainEvent}_$subType", *pars)
    }

    /**
     * A null event is dropped. In debug, an odd attribute count throws; otherwise a trailing
     * unpaired item is ignored. A pair with an empty name or value is skipped, so ("a","1","b","")
     * adds only a=1. The event is sent even with no attributes.
     */
    fun logEvent(event: String?, vararg pars: String) {
        if (event == null) return
        val report = Analytics.Event(AppContext.getContext(), event)
        if (Analytics.isDebug()) if (pars.size % 2 != 0) throw RuntimeException("statisics attributes size %2 != 0")
        if (pars.size >= 2) for (i in 0 until pars.size - 1 step 2) if (!TextUtils.isEmpty(pars[i]) && !TextUtils.isEmpty(pars[i + 1])) {
            report.addAttribute(pars[i], pars[i + 1])
        }

        report.send()
    }

    /**
     * Applies the same pairing rules to a list; a null list sends the event with no attributes.
     */
    fun logEventList(event: String?, pars: List<String>?) {
        if (event == null) return
        val report = Analytics.Event(AppContext.getContext(), event)
        if (Analytics.isDebug()) if (pars != null && pars.size % 2 != 0) throw RuntimeException("statisics attributes size %2 != 0")
        if (pars != null && pars.size >= 2) for (i in 0 until pars.size - 1 step 2) if (!TextUtils.isEmpty(pars[i]) && !TextUtils.isEmpty(pars[i + 1])) {
            report.addAttribute(pars[i], pars[i + 1])
        }

        report.send()
    }
}
