/*
 * Counts ad shows per day for each key made from status, type, where and who. Each count and
 * last-show time is stored in the "SP_fnAR" Prefs file and mirrored in a HashMap. recordShow
 * writes both values. getShowCount returns 0, and writes 0 back, when the last show was not today.
 */
package com.ads.config

import com.android.absbase.utils.Prefs
import com.android.absbase.utils.TimeUtils

class FrequencyLimiter private constructor() {

    companion object {

        private var spName = "SP_fnAR"

        private var countKey = "count"

        private var timeKey = "showtime"

        private val instance = FrequencyLimiter()

        @JvmStatic
        fun getInstance(): FrequencyLimiter = instance

        /**
         * Example: the base key from AdCacheManager plus "_count" or "_showtime".
         */
        private fun buildKey(status: Int?, type: String?, where: String?, who: String?, suffix: String): String {

            return AdCacheManager.buildKey(status, type, where, who) + "_" + suffix
        }
    }

    /**
     * Time keys hold Long and count keys hold Int; the casts in the getters rely on this.
     */
    private val cache = HashMap<String, Any>()

    fun recordShow(status: Int?, type: String?, where: String?, who: String?) {

        // The count is incremented once per recorded show; it is read before the new time is
        // written, so the first show of a new day starts again from 1.
        val count = getShowCount(status, type, where, who) + 1
        val time = System.currentTimeMillis()
        val timeKey = buildKey(status, type, where, who, timeKey)
        Prefs.get(spName).putLong(timeKey, time)
        cache[timeKey] = time

        val countKey = buildKey(status, type, where, who, countKey)
        Prefs.get(spName).putInt(countKey, count)
        cache[countKey] = count
    }

    fun getLastShowTime(status: Int?, type: String?, where: String?, who: String?): Long {

        val key = buildKey(status, type, where, who, timeKey)

        // 0 when never shown; after the first read the value comes only from this map.
        return if (cache[key] == null) spName.let {

            Prefs.get(it).getLong(key, 0)

        }.also { cache[key] = it } else cache[key] as Long
    }

    fun getShowCount(status: Int?, type: String?, where: String?, who: String?): Int {

        val key = buildKey(status, type, where, who, countKey)

        val cachedCount = if (cache[key] == null) spName.let {

            Prefs.get(it).getInt(key, 0)
        }.also { cache[key] = it } else cache[key] as Int

        // A key never shown has time 0, which is not today, so the count comes back 0.
        if (!TimeUtils.isSameDay(System.currentTimeMillis(), getLastShowTime(status, type, where, who))) {

            spName.let { Prefs.get(it).putInt(key, 0) }
            cache[key] = 0
            return 0
        }

        return cachedCount
    }
}
