/*
 * Provides the contract for tracking back ends and listeners, plus shared helpers for reading the
 * advertising ID and splitting a referrer query into key/value pairs. fetchAdId keeps the first
 * non-empty ID in a process-wide cache, so only the first successful call reaches Google Play
 * services. parseQuery needs no state and never returns null.
 */
package com.oblara.core.attribution

import android.content.Context
import com.android.absbase.utils.DebugFlags
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.oblara.core.ValueResult
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

interface TrackingApi {
  fun request(url: String?, parameters: Map<String, String>?, emptyValue: Pair<Int, String?>?): Pair<Int, String?>

  fun initialize(context: Context, deliverer: TrackingListener?)

  interface TrackingListener {
    fun deliver(url: String, parameters: Map<String, String>?, delayed: Boolean)

    val result: Pair<Int, String?>
  }

  interface TrackingFactory<T> {
    fun create(context: Context): TrackingApi
  }

  /**
   * Builds a new formatter on each call and formats epoch milliseconds as year-month-day in the
   * device's default time zone.
   */
  private fun formatDate(timestamp: Long): String {
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    return formatter.format(Date(timestamp))
  }

  companion object {
    /**
     * Shared by every caller of fetchAdId and written only there, with a non-null ID; an empty
     * value is treated the same as absent.
     */
    private var cachedAdId: String? = null

    /**
     * Makes a blocking Play services lookup on a cache miss, so callers here run it from scheduled
     * tasks; the result pairs the ID with the exception message, or null.
     */
    fun fetchAdId(application: Context): ValueResult<String?, String?> {
      var adId: String?
      var errorMsg: String? = null
      adId = if (cachedAdId == null || cachedAdId!!.isEmpty()) {
        try {
          // A null info object returns early with both values null and leaves the cache unset, so
          // the next call tries again.
          val adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(application) ?: return ValueResult(null, errorMsg)
          adIdInfo.id?.also { cachedAdId = it }
        } catch (e: Throwable) {
          if (DebugFlags.isDebuggable()) {
            e.printStackTrace()
          }
          // Any failure is reported through the second value and leaves the cache empty, so later
          // calls retry.
          errorMsg = e.message
          null
        }
      } else {
        cachedAdId
      }
      return ValueResult(adId, errorMsg)
    }

    /**
     * Example: "a%3D1%26b" decodes to "a=1&b" and yields {a=1, b=""}; null input gives an empty
     * map, and a repeated key keeps its last value.
     */
    fun parseQuery(referrer: String?): Map<String, String> {
      val maps: MutableMap<String, String> = HashMap()
      if (referrer != null) {
        var urlStr = referrer
        var spliterOne = "="
        var spliterSecond = "&"
        try {
          // The whole string is decoded before splitting, so encoded separators inside it also act
          // as separators.
          val urlStrDe = URLDecoder.decode(urlStr, "UTF-8")
          if (urlStrDe != null) {
            urlStr = urlStrDe
          }
        } catch (e: Exception) {
          // Undecodable input keeps its encoded separators
          spliterOne = "%3D"
          spliterSecond = "%26"
        }
        // Trailing empty pieces are dropped; an inner empty piece, as in "a=1&&b=2", splits to
        // nothing and is skipped.
        val splits = urlStr.split(spliterSecond.toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (splits.isNotEmpty()) {
          for (split in splits) {
            val kvs = split.split(spliterOne.toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (kvs.isNotEmpty()) {
              // Only the first two fields are kept, so "a=1=2" stores a="1".
              if (kvs.size > 1) {
                maps[kvs[0]] = kvs[1]
              } else {
                maps[kvs[0]] = ""
              }
            }
          }
        }
      }
      return maps
    }
  }
}
