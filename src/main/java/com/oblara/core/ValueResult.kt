package com.oblara.core

/** A value and the reason for it (an error message, or why a check failed): first/value, second/reason. */
data class ValueResult<A, B>(val first: A, val second: B) {
    val value: A get() = first
    val reason: B get() = second
}
