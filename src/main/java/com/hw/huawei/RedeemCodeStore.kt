/*
 * Keeps redeem code data in the shared Prefs instance under fixed keys. The code and its valid-day
 * value are read back as strings, with a missing or null value returned as an empty string, while
 * the redeem time is only written here.
 */
package com.hw.huawei

import com.android.absbase.utils.Prefs

object RedeemCodeStore {
    private val redeemCodeKey = "key_redeem_code_iijroqwe"
    private val redeemTimeKey = "key_redeem_time_wasdz"
    private val redeemCodeValidDayKey = "key_redeem_code_valid_day_iijroqwe"
    fun setRedeemTime(time: Long) {
        Prefs.getInstance().putLong(redeemTimeKey, time)
    }

    fun getRedeemCode(): String {
        return Prefs.getInstance().readString(redeemCodeKey, "") ?: ""
    }
    fun setRedeemCode(value: String) {
        Prefs.getInstance().putString(redeemCodeKey, value)
    }

    fun getRedeemCodeValidDay(): String {
        return Prefs.getInstance().readString(redeemCodeValidDayKey, "") ?: ""
    }
    fun setRedeemCodeValidDay(value: String) {
        Prefs.getInstance().putString(redeemCodeValidDayKey, value)
    }
}
