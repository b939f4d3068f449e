/*
 * Gates debug, info and error logging behind a switch that starts off; while it is disabled every
 * call is dropped, and all messages go out under the Reporter class name as tag.
 */
package com.velraria

import com.android.absbase.helper.log.ErrorLogger
import com.app.report.Reporter

object DebugLogger {
  private var enabled = false
  private val tag = Reporter::class.java.name

  fun setEnabled(enabled: Boolean) {
    this.enabled = enabled
  }

  fun isEnabled(): Boolean {
    return enabled
  }

  fun logDebug(info: String) {
    if (enabled) {
      ErrorLogger.debug(tag, info)
    }
  }

  fun logInfo(info: String) {
    if (enabled) {
      ErrorLogger.info(tag, info)
    }
  }

  fun logError(info: String, cause: Throwable?) {
    if (enabled) {
      if (cause == null) {
        ErrorLogger.error(tag, info)
      } else {
        ErrorLogger.error(tag, info, cause)
      }
    }
  }
}
