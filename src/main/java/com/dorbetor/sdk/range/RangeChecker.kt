package com.dorbetor.sdk.range

object RangeChecker {
    /** Whether value lies in 0..range. */
    fun inRange(value: Int, range: Int): Boolean = value in 0..range
}
