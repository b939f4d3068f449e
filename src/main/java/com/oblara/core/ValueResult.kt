package com.oblara.core

/** A value and the reason it is missing (an error message). */
data class ValueResult<A, B>(val first: A, val second: B)
