/*
 * Configures the Kochava SDK, turns each attribution payload into a utm source and type, saves it
 * in AppSettings and Prefs, and mirrors it as events to Kochava and StatisticsReporter. initialize
 * must run first: it sets configureTime, which time offsets are measured from, and configures the
 * Tracker that trackEvent checks. Each update then schedules two background uploads, each guarded
 * by its own Prefs flag. site, appGuid and configureTime are shared between the update path and
 * the uploads.
 */
package com.oblara.core.attribution.kochava

import android.app.Application
import android.content.Context
import com.android.absbase.AppContext
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.receiver.KOBroadcastReceiver
import com.android.absbase.utils.DebugFlags
import com.android.absbase.utils.Prefs
import com.android.absbase.utils.TaskScheduler
import com.android.billing.compat.internal.BillingCompat
import com.obvivia.ByteUploadTask
import com.obvivia.OssUploader
import com.app.oss.UploadListener
import com.obvivia.UploadTask
import com.app.report.Reporter
import com.kochava.base.AttributionUpdateListener
import com.kochava.base.Tracker
import com.oblara.core.AttributionTracker
import com.oblara.core.attribution.AppSettings
import com.oblara.core.attribution.SiteId
import com.oblara.core.attribution.TrackingApi
import com.milevio.StatisticsReporter
import org.json.JSONObject
import java.util.Date

object KochavaTracker : AttributionTracker, AttributionUpdateListener {
  private val TAG = KochavaTracker::class.java.name
  /**
   * Replaced only when a payload carries a site field, so a payload without one keeps the earlier
   * value for later uploads.
   */
  private var site: SiteId? = null
  private var configureTime: Long = 0
  override var kochavaId: String? = null
  private var appGuid: String? = null
  private var subscriberId: String? = null

  fun getSubscriberId(): String? {
    return subscriberId
  }

  fun setSubscriberId(subscriberId: String?) {
    this.subscriberId = subscriberId
  }

  /**
   * A null or empty guid returns before the SDK is configured, so no attribution callbacks are
   * registered.
   */
  fun initialize(context: Context, guid: String?) {
    if (guid == null || guid.isEmpty()) {
      ErrorLogger.debug(TAG, "guid is null")
      return
    }
    appGuid = guid
    kochavaId = guid
    val application = context.applicationContext
    val configuration = Tracker.Configuration(application)
    configuration.setAppGuid(guid)
    configuration.setAttributionUpdateListener(this)
    if (DebugFlags.isDebuggable()) {
      configuration.setLogLevel(5)
    }
    configureTime = System.currentTimeMillis()
    Tracker.configure(configuration)
    // Attribution already known at configure time is replayed with oldRet true, which labels the
    // event key "info_history".
    val attribution = this.attribution
    if (attribution.isNotEmpty()) {
      onAttributionUpdated(attribution, true)
    }
    // The ad ID is fetched on a scheduled task because fetchAdId blocks; the subscriber ID is set
    // only when an ID comes back.
    TaskScheduler.schedule(Runnable {
      var adId = TrackingApi.fetchAdId(context).first
      if (adId != null) {
        setSubscriberId(adId)
        Tracker.setIdentityLink(Tracker.IdentityLink().add("Subscriber ID", adId))
      }
    }, 0L, 2)
    BillingCompat.register(context, "purchaseStateChange", KOBroadcastReceiver())
  }

  private val isConfigured: Boolean
    get() = Tracker.isConfigured()
  private val deviceId: String
    get() = Tracker.getDeviceId()
  private val attribution: String
    get() = Tracker.getAttribution()
  private val installReferrer: String
    get() = Tracker.getInstallReferrer().referrer

  override val networkName: String
    get() = "ko"

  override fun onAttributionUpdated(attribution: String) {
    onAttributionUpdated(attribution, false)
  }

  /**
   * Unparseable JSON leaves json null, so the update is recorded as Organic, type 0, with an extra
   * "error" pair holding the parse message.
   */
  private fun onAttributionUpdated(attribution: String, oldRet: Boolean) {
    ErrorLogger.debug(TAG, "attribution: $attribution")
    var error: String? = null
    var json: JSONObject? = null
    try {
      json = JSONObject(attribution)
    } catch (e: Exception) {
      error = e.message
    }
    var managed = false
    var network_id: String? = null
    var network: String? = null
    var campaign: String? = null
    var campaignid: String? = null
    var country: String? = null
    var site_id: String? = null
    if (json != null) {
      val attributionStr: String? = json.optString("attribution", "")
      // Only the exact string "false" marks the install as unmanaged; a missing field gives "" and
      // still counts as managed.
      managed = "false" != attributionStr
      if (managed) {
        network_id = json.optString("network_id")
        network = json.optString("network")
        campaign = json.optString("campaign")
        campaignid = json.optString("campaignid")
        country = json.optString("country")
      }
      // Site keys are tried in order: site, install_site, then site_id.
      site_id = json.optString("site", null)
      if (site_id == null) {
        site_id = json.optString("install_site", null)
      }
      if (site_id == null) {
        site_id = json.optString("site_id", null)
      }
      if (site_id != null) {
        site = SiteId(site_id)
      }
    }
    var utmSource = "Organic"
    var utmSourceType = 0
    if (managed) {
      // optString returns "" for a missing network_id, so a managed payload without one stays
      // Organic.
      if (network_id != null && !network_id.isEmpty()) {
        // Google is matched before Facebook, case-insensitively.
        if (network != null && network.contains("Google", true)) {
          utmSource = "googleadwords_int"
          utmSourceType = 2
        } else if (network != null && network.contains("Facebook", true)) {
          utmSource = "Facebook Ads"
          utmSourceType = 1
        } else {
          // Any other network uses type 99, e.g. network "Unity" with id "12" gives "Unity(12)".
          utmSource = "$network($network_id)"
          utmSourceType = 99
        }
      }
    }
    AppSettings.getSettings().setAttribution(utmSource, utmSourceType, "ko")
    AppSettings.getSettings().setAttributionInfo("ko", site)
    val referrer = installReferrer
    val updatedTimeOffset = System.currentTimeMillis() - configureTime
    ErrorLogger.debug(TAG, "kochava: updatedTimeOffset: $updatedTimeOffset referrer: $referrer")
    Prefs.get().put("ko_attribution", attribution)
    Prefs.get().put("ko_referrer", referrer)
    // Key/value order matters; the second key is "info" or "info_history" with value
    // "network:network_id", which reads "null:null" when unmanaged.
    trackEventPairs("fun_attribution", *arrayOf(
        "attribution", managed.toString() + "",
        if (oldRet) "info_history" else "info",
        "$network:$network_id",
        "campaignid", campaignid ?: "no campaignid",
        "country", country ?: "no country",
        "campaign", campaign ?: "no campaign",
        "time", updatedTimeOffset.toString() + "",
        "networkId", network_id ?: "not attributed",
        *if (error != null) arrayOf("error", error) else arrayOf<String>(),
        "utmSource", "$utmSourceType:$utmSource"
    ))
    StatisticsReporter.logEvent("ko_attribution", *arrayOf(
        "attribution", managed.toString() + "",
        if (oldRet) "info_history" else "info",
        "$network:$network_id",
        "campaignid", campaignid ?: "no campaignid",
        "country", country ?: "no country",
        "campaign", campaign ?: "no campaign",
        "time", updatedTimeOffset.toString() + "",
        "networkId", network_id ?: "not attributed",
        *if (error != null) arrayOf("error", error) else arrayOf<String>(),
        "utmSource", "$utmSourceType:$utmSource"
    ))
    trackEventPairs("fun_referrer", "referrer", referrer)
    StatisticsReporter.logEvent("ko_referrer", "referrer", referrer)
    // The uploads read site, set just above, so this has to stay after the parsing.
    scheduleUpload(json, attribution, updatedTimeOffset, oldRet)
  }

  /**
   * Only String, Long, Double, Boolean and Date values are added; Int, Float, null and other types
   * are silently dropped.
   */
  private fun addCustomProperty(event: Tracker.Event, name: String?, value: Any?) {
    when(value) {
      is String -> {
        event.addCustom(name, value)
      }
      is Long -> {
        event.addCustom(name, value)
      }
      is Double -> {
        event.addCustom(name, value)
      }
      is Boolean -> {
        event.addCustom(name, value)
      }
      is Date -> {
        event.addCustom(name, value)
      }
    }
  }

  /**
   * Pairs consecutive arguments; an odd trailing item is ignored, so ("a","1","b") gives {a=1}.
   */
  fun trackEventPairs(eventName: String, vararg kvs: String) {
    val childParameters: MutableMap<String, Any?> = HashMap()
    for (i in 1 until kvs.size step 2) {
      childParameters[kvs[i - 1]] = kvs[i]
    }
    trackEvent(eventName, childParameters)
  }

  fun trackEvent(eventName: String, parameters: Map<String, Any?>?) {
    // Nothing is sent before Tracker reports itself configured.
    if (!isConfigured) return
    val event = Tracker.Event(eventName)
    if (parameters != null) {
      for ((key, value) in parameters) {
        addCustomProperty(event, key, value)
      }
    }
    Tracker.sendEvent(event)
  }

  /**
   * Both uploads run in order on one scheduled task, off the caller's thread, because each one may
   * block in fetchAdId.
   */
  private fun scheduleUpload(json: JSONObject?, attribution: String?, updatedTimeOffset: Long, oldRet: Boolean) {
    TaskScheduler.schedule(Runnable {
      uploadAttribution(json, attribution)
      uploadAttribution(json, attribution, updatedTimeOffset, oldRet)
    }, 0L, 2)
  }

  private fun uploadAttribution(json: JSONObject?, attribution: String?) {
    // Reported only once
    if (Prefs.get().getBoolean("fun-service-koattr-save", false)) return
    val application = AppContext.getApplication()
    val params: MutableMap<String, Any> = HashMap()
    val gaidInCache = TrackingApi.fetchAdId(application).first
    params["gaid"] = gaidInCache ?: "unknown"
    params["thirdpary"] = "ko"
    val buyuserSource = AppSettings.getSettings().getBuyerSource()
    params["buyuserSource"] = buyuserSource ?: ""
    params["isBuyuser"] = AppSettings.getSettings().isBuyer()
    if (site != null) {
      val campaignInfo = site!!.getCampaignInfo()
      params["campaignInfo"] = campaignInfo ?: ""
    }
    if (json != null) {
      // The payload timestamp is scaled by 1000; a missing field gives 0.
      params["timestamp"] = json.optLong("timestamp") * 1000
    }
    val ret: MutableMap<String, String?> = HashMap()
    ret["attribution"] = attribution
    params["ko"] = ret
    Prefs.get().put("fun-service-koattr-save", true)
    Reporter.reportData(application, 2, params, true)
  }

  private fun uploadAttribution(json: JSONObject?, attribution: String?, updatedTimeOffset: Long, oldRet: Boolean) {
    // Uploaded until the first successful upload
    if (Prefs.get().getBoolean("a-oss-ko-save", false)) return
    val deviceId = deviceId
    val application = AppContext.getApplication()
    val gaidInCache = if (application is Application) TrackingApi.fetchAdId(application).first else null
    // Falls back to the Kochava device ID when the context is not an Application or no ad ID is
    // returned.
    val gaid = gaidInCache ?: deviceId
    val referrer = installReferrer
    val content = JSONObject()
    content.put("guid", appGuid)
    content.put("deviceId", deviceId)
    content.put("rettime", updatedTimeOffset)
    content.put("oldRet", oldRet)
    content.put("attribution", attribution)
    content.put("referrer", referrer)
    content.put("gaid", gaid)
    content.put("appversion", AppContext.getVersionName() + "-" + AppContext.getBuildNumber())
    val data = content.toString().toByteArray(Charsets.UTF_8)
    // Leading slashes are trimmed from the cache path, so "/data/cache" gives
    // "data/cache/ko/<gaid>_<millis>"; the time suffix gives each attempt its own name.
    val file = "${AppContext.getCachePath().trimStart('/')}/ko/" + gaid + "_" + System.currentTimeMillis()
    val byteUploadTask = ByteUploadTask(file, "Task:ko_attribution", object : UploadListener {
      override fun onStart(task: UploadTask) {
        ErrorLogger.info(TAG, "[" + task.getTaskId() + "]: onStart")
      }

      override fun onEnd(task: UploadTask) {
        ErrorLogger.info(TAG, "[" + task.getTaskId() + "]: onEnd")
      }

      override fun onSuccess(task: UploadTask) {
        ErrorLogger.info(TAG, "[" + task.getTaskId() + "]: onSuccess")
        Prefs.get().put("a-oss-ko-save", true)
      }

      override fun onFailure(task: UploadTask, resultException: Exception?, uploadException: Exception?) {
        ErrorLogger.info(TAG, "[" + task.getTaskId() + "]: onFailure-" + resultException?.message + " ---- " + uploadException?.message)
      }

      override fun onProgress(task: UploadTask, currentSize: Long, totalSize: Long) {
        ErrorLogger.info(TAG, "[" + task.getTaskId() + "]: onProgress=" + currentSize + " / " + totalSize)
      }
    })
    byteUploadTask.setBytes(data)
    OssUploader.submit(byteUploadTask)
  }
}
