/*
 * Implements a TrackingApi that reads the HMS install referrer on a background thread, stores it
 * in a dedicated preferences file, and sends it to the tracking listener and to statistics events.
 * Once per install it also uploads an attribution record through Reporter. initialize must run
 * first: it sets the listener and start time, then a named thread connects an
 * InstallReferrerClient with this object as its state listener. onInstallReferrerSetupFinished
 * drives the remaining steps in order and finishes by closing the connection. request classifies
 * parsed referrer parameters into a result code and type, and the companion factory counts created
 * instances for InstallReferrerCheck.
 */
package com.hw.installreferrer

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.text.TextUtils
import com.android.absbase.AppContext
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.DebugFlags
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.Prefs
import com.android.absbase.utils.TaskExecutor
import com.android.absbase.utils.formatDate
import com.app.report.Reporter
import com.oblara.core.attribution.AppSettings
import com.oblara.core.attribution.TrackingApi
import com.hw.huawei.HuaweiAppHelper
import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient
import com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener
import com.huawei.hms.ads.installreferrer.api.ReferrerDetails
import com.milevio.StatisticsReporter

/**
 * Reads the Huawei install referrer, stores it and reports the attribution data.
 */
class HuaweiInstallReferrer : InstallReferrerStateListener, TrackingApi {
    /**
     * Set at the start of initialize; onInstallReferrerSetupFinished subtracts it from the current
     * time to get cost.
     */
    private var installStartTime = 0L
    private var cachedReferrer: String? = null
    private var listener: TrackingApi.TrackingListener? = null
    /**
     * Held only between connectClient and disconnectClient and null afterwards, so any later read
     * through it yields null details.
     */
    private var referrerClient: InstallReferrerClient? = null
    private var debugEnabled: Boolean = DebugFlags.isDebuggable()

    override fun initialize(context: Context, callback: TrackingApi.TrackingListener?) {
        listener = callback
        installStartTime = System.currentTimeMillis()
        // Loading the cache and building the client happen off the caller's thread; connection
        // results arrive later through the listener callbacks below.
        Thread(Runnable {
            loadCachedReferrer()
            connectClient(context)
        }, "hw_install_referrer").start()
    }

    private fun connectClient(context: Context) {
        val builder = InstallReferrerClient.newBuilder(context)
        val client = builder.build()
        referrerClient = client
        client.startConnection(this)
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        ErrorLogger.i(TAG, "install referrer finished: " + responseCode)
        val cost = System.currentTimeMillis() - installStartTime
        var result = "ok"
        var referrer: ReferrerDetails? = null
        // Only code 0 tries to read details. That read can still throw, in which case result holds
        // the exception message and referrer stays null. Codes -1 to 3 become "fail: n" and others
        // "other: n"; for example, 5 gives "other: 5".
        when (responseCode) {
            0 -> {
                result = "ok"
                try {
                    referrer = referrerClient?.installReferrer
                } catch (e: Exception) {
                    ErrorLogger.i(TAG, "error: " + e.message)
                    result = e.message ?: "unknown"
                }
            }
            -1, 1, 2, 3 -> result =
                "fail: $responseCode"
            else -> result = "other: $responseCode"
        }
        // Read before the new referrer is stored a few lines below, so it holds the referrer from
        // an earlier run, or null, and is later passed on as prevReferrer.
        val recordReferrer = Prefs.getInstance()
                .getString("IRP_ALREADY_RECORD_REFERRER", null)
        saveReferrerDetails(responseCode, referrer)
        val refStr: String? = referrer?.installReferrer
        if (!TextUtils.isEmpty(refStr)) {
            Prefs.getInstance().putString("IRP_ALREADY_RECORD_REFERRER", refStr)
        }
        StatisticsReporter.logEvent("hwinstallref", "state",
                "" + responseCode, "referrer", refStr ?: "null", "error", result)
        // Runs even when no referrer was read, in which case it delivers an empty string.
        reportReferrer(refStr ?: "")
        // The attribution upload is scheduled only when a non-empty referrer string was read.
        if (!TextUtils.isEmpty(refStr)) {
            scheduleReport(referrer, cost, recordReferrer, result)
        }
        disconnectClient()
    }

    override fun onInstallReferrerServiceDisconnected() {
        ErrorLogger.i(TAG, "install referrer disconnected")
        disconnectClient()
    }

    /**
     * cachedReferrer receives what saveReferrerDetails committed in an earlier run, or null if
     * nothing was stored.
     */
    private fun loadCachedReferrer() {
        val ref = Prefs.getInstance("huawei_install_referrer")
        ref.getInt("responseCode", -100)
        cachedReferrer = ref.getString("install_referrer", null)
    }

    /**
     * Records the response code every time, but writes the referrer fields only for code 0 with
     * details present. All writes go through one editor and are committed synchronously at the
     * end.
     */
    private fun saveReferrerDetails(responseCode: Int, referrer: ReferrerDetails?) {
        val ref = Prefs.getInstance("huawei_install_referrer")
        val editor: SharedPreferences.Editor = ref.edit()
        editor.putInt("responseCode", responseCode)
        if (responseCode == 0 && referrer != null) {
            val installReferrer = referrer.installReferrer
            val installBeginTimestampMillisecond = referrer.installBeginTimestampMillisecond
            val referrerClickTimestampMillisecond = referrer.referrerClickTimestampMillisecond
            if (debugEnabled) {
                ErrorLogger.i(TAG,
                    "referrer: $installReferrer \n install begin: $installBeginTimestampMillisecond \n referrer click: $referrerClickTimestampMillisecond")
            }

            editor.putString("install_referrer", installReferrer)
            editor.putLong("install_begin_timestamp_seconds", installBeginTimestampMillisecond)
            editor.putLong("referrer_click_timestamp_seconds", referrerClickTimestampMillisecond)
            try {
                // The install and click dates are logged only once per preferences file. The flag
                // is set in the same editor, so it takes effect at commit; if date formatting
                // throws, the exception is swallowed and the already queued flag still commits.
                val timeRecorded = ref.getBoolean("IRP_ALREADY_RECORD_TIME", false)
                if (!timeRecorded) {
                    editor.putBoolean("IRP_ALREADY_RECORD_TIME", true)
                    val date = installBeginTimestampMillisecond.formatDate("yyyy-MM-dd")
                    val date2 =
                        referrerClickTimestampMillisecond.formatDate("yyyy-MM-dd")
                    StatisticsReporter.logEvent("hwinstalltime",
                        "install_time", date)
                    StatisticsReporter.logEvent("hwinstalltime", "click_time", date2)
                }
            } catch (e: Exception) {
            }
        }
        editor.commit()
    }

    /**
     * Errors from endConnection are printed and ignored, and the client is cleared in every case
     * so that it is not used again.
     */
    private fun disconnectClient() {
        try {
            referrerClient?.endConnection()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        referrerClient = null
    }

    /**
     * Delivers the parsed referrer to the listener and logs how the listener's result pair changed
     * across that call.
     */
    private fun reportReferrer(referrer: String) {
        if (DebugFlags.isDebuggable()) {
            ErrorLogger.d("hwinstallref", "installReferrer：$referrer")
        }
        val attrContent = TrackingApi.parseQuery(referrer)
        val callback = listener
        if (callback != null) {
            // Snapshot taken before deliver, to be compared with the snapshot taken right after
            // it.
            val result0: Pair<Int, String?> = callback.result
            val type0 = result0.second
            val resultCode0 = result0.first
            callback.deliver(referrer, attrContent, true)
            val result1: Pair<Int, String?> = callback.result
            val type1 = result1.second
            val resultCode1 = result1.first
            StatisticsReporter.logEvent("hwinstallref_diff", "diff",
                "$type0=$type1", "difftype", "$resultCode0=$resultCode1")
            // Only a change between code 0 and a non-zero code gets its own event: 0 then 2 logs
            // hwotob, and 2 then 0 logs hwbtoo. A change from one non-zero code to another logs
            // only the diff event above.
            if (resultCode0 == 0 && resultCode1 != 0) { // o to b
                StatisticsReporter.logEvent("hwotob",
                    "diff", "$type0=$type1", "difftype", "$resultCode0=$resultCode1")
            } else if (resultCode0 != 0 && resultCode1 == 0) { // b to o
                StatisticsReporter.logEvent("hwbtoo",
                    "diff", "$type0=$type1", "difftype", "$resultCode0=$resultCode1")
            }
        }
        try {
            // Values longer than 20 characters are replaced by XXX, so a 32-character click id
            // becomes "clickid=XXX", while short values stay as they are.
            val attrStr = attrContent.map { entry ->
                (entry.key + "=" + if (entry.value.length > 20) "XXX" else entry.value)
            }.joinToString("&")
            StatisticsReporter.logEvent("hwinstallref", "referrer", attrStr)
        } catch (e: Exception) {
        }
    }

    /**
     * True if any one of the listed keys is present, whatever its value.
     */
    private fun hasAttributionKey(attr: Map<String, String>): Boolean {
        return sequenceOf(
            "advertising_id",
            "google_aid",
            "idfa",
            "clickid",
            "click_id",
            "mat_click_id",
            "mat_tracking_id",
            "adsplayload",
            "utm_term",
            "pid",
            "utm_campaign",
            "channel",
            "pcampaignid"
        ).any { it -> attr.containsKey(it) }
    }

    /**
     * Returns code 0 for missing or empty params (type unknown) or for utm_source google-play with
     * utm_medium organic, and 2 for a campaignid without utm_source. It returns -1 when none of
     * the checked keys has a value. Otherwise it returns 99, with type from utm_source, the
     * unknownbu marker, or the first non-empty value of media_source, utm_medium and agency.
     */
    override fun request(
        referrer: String?,
        params: Map<String, String>?,
        default: Pair<Int, String?>?
    ): Pair<Int, String?> {
        var resultCode = 99
        var type: String? = null
        if (params.isNullOrEmpty()) {
            type = "unknown"
            resultCode = 0
        } else {
            val utmSource = params["utm_source"]
            type = utmSource
            if (TextUtils.isEmpty(utmSource)) {
                val adwordCid = params["campaignid"]
                if (!TextUtils.isEmpty(adwordCid)) {
                    type = "adwords_cid"
                    resultCode = 2
                } else if (hasAttributionKey(params)) {
                    type = "unknownbu" // ad campaign with unknown subtype,
                } else {
                    // find assigns type as a side effect, so type ends as the first non-empty
                    // value; for example, media_source "" and agency "x" give type x with code 99.
                    // If nothing matches, type is reset to unknown below.
                    val key = sequenceOf("media_source", "utm_medium", "agency")
                        .find {
                            type = params[it]
                            !TextUtils.isEmpty(type)
                        }
                    if (key == null) {
                        type = "unknown" // no any attribution info
                        resultCode = -1
                    }
                }
            } else if (TextUtils.equals(
                    "google-play",
                    utmSource
                ) && TextUtils.equals(params["utm_medium"], "organic")
            ) {
                resultCode = 0
            }
        }
        return Pair(resultCode, type)
    }


    /**
     * Hands saveHwAttribution to TaskExecutor with zero delay instead of running it inline.
     */
    private fun scheduleReport(details: ReferrerDetails?, cost: Long, prevReferrer: String?, state: String?) {
        TaskExecutor.postDelayed(Runnable {
            saveHwAttribution(details, prevReferrer, state)
        }, 0L, 2)

    }

    /**
     * Throws on the main thread, so saveHwAttribution must run on a worker; returns the OAID, or
     * DeviceUtils.getFallbackId when the OAID is null.
     */
    private fun getDeviceIdentifier(): String? {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw Exception("Cannot be called from the main thread")
        }
        val context = AppContext.getContext()
        val oaid = HuaweiAppHelper.getOaid(context, null)
        return oaid ?: DeviceUtils.getFallbackId(context)
    }

    private fun saveHwAttribution(details: ReferrerDetails?, prevReferrer: String?, state: String?) {
        // The saved flag makes the upload happen at most once per preferences store. Because the
        // flag is set before reportData is called, a failed report is not retried.
        val save = Prefs.getInstance().getBoolean("fun-service-hwattr-save", false)
        if (save) {
            return
        }
        val context: Context = AppContext.getContext()
        val deviceId = getDeviceIdentifier() ?: "0000000000"
        val oaid: String? = HuaweiAppHelper.getOaid(context, null)
        // The map key oaid carries the OAID when one is available, and the device identifier
        // otherwise.
        val dpid = oaid ?: deviceId
        val map: MutableMap<String, Any?> = HashMap()
        map["oaid"] = dpid
        map["thirdpary"] = "hw"
        map["buyuserSource"] = AppSettings.instance.getBuyUserSource() ?: ""
        map["isBuyuser"] = AppSettings.instance.buyUser
        val attr: MutableMap<String, Any?> = HashMap()
        if (details != null) {
            val referrer: String = details.installReferrer ?: ""
            attr["installReferrer"] = referrer
        }
        if (prevReferrer != null) {
            attr["prevReferrer"] = prevReferrer
        }
        attr["retInfo"] = state
        map["hw"] = attr
        Prefs.getInstance().putBoolean("fun-service-hwattr-save", true)
        Reporter.reportData(context, 2, map)
    }

    companion object {
        /**
         * Counts instances created through FACTORY; InstallReferrerCheck treats 0 as failure, and
         * setCounter can overwrite the count.
         */
        private var counter: Int = 0
        private val TAG = HuaweiInstallReferrer::class.java.name

        fun getCounter(): Int {
            return counter
        }

        fun setCounter(counter: Int) {
            Companion.counter = counter
        }

        private val FACTORY: TrackingApi.TrackingFactory<HuaweiInstallReferrer> =
            object : TrackingApi.TrackingFactory<HuaweiInstallReferrer> {
                // Each create call increments the counter and returns a fresh instance, on which
                // initialize must still be called.
                override fun create(context: Context): TrackingApi {
                    counter++
                    return HuaweiInstallReferrer()
                }
            }

        fun getFactory(): TrackingApi.TrackingFactory<HuaweiInstallReferrer> {
            return FACTORY
        }
    }
}
