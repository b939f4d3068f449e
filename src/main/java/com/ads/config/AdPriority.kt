/*
 * Holds one ranked ad source parsed from a JSON object, and sorts it so that larger priority
 * numbers come first.
 */
package com.ads.config

import org.json.JSONObject

class AdPriority : Comparable<AdPriority> {
    private var priority: Int = 0
    var name: String? = null
        private set
    var uid: String? = null
        private set
    var numericName: Int = 0
        private set

    companion object {
        /**
         * Missing fields fall back to optInt's 0 and optString's "". The name "12" gives
         * numericName 12, while "fb" or an empty name leaves it at 0.
         */
        fun fromJson(jsonObject: JSONObject?): AdPriority? {
            if (jsonObject == null) return null
            val priority = AdPriority()
            priority.priority = jsonObject.optInt("priority")
            priority.name = jsonObject.optString("name").trim()
            priority.uid = jsonObject.optString("uid").trim()
            try {
                priority.numericName = priority.name!!.toInt()
            } catch (e: Throwable) {
            }
            return priority
        }
    }

    /**
     * 按优先级排序，优先级数字越大，优先级越高
     */
    override fun compareTo(another: AdPriority): Int {
        // The comparison is reversed, so priorities 5, 2 and 8 sort as 8, 5, 2.
        return another.priority.compareTo(priority)
    }
}
