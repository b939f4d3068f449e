/*
 * Error record carrying a numeric kind and an optional message.
 */
package com.app.net

data class ErrorMsg(val type: Int, val msg: String? = null) {
}
