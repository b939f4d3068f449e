package com.android.absbase.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {
    /** True when both times fall on the same calendar day of the device's time zone. */
    @JvmStatic
    fun isSameDay(time1: Long, time2: Long): Boolean {
        val day1 = Calendar.getInstance().apply { timeInMillis = time1 }
        val day2 = Calendar.getInstance().apply { timeInMillis = time2 }
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR) && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR)
    }

    @JvmStatic
    fun format(time: Long, format: SimpleDateFormat): String = format.format(Date(time))
}
