/*
 * Reports the network name "af" and leaves kochavaId null unless assigned; initialize ignores both
 * arguments and only logs in debuggable builds.
 */
package com.oblara.core.attribution.appsflyer

import android.app.Application
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.DebugFlags
import com.oblara.core.AttributionTracker

object NoOpTracker : AttributionTracker {
  private val TAG = NoOpTracker::class.java.name
  override var kochavaId: String? = null
  override val networkName: String
    get() = "af"

  fun initialize(application: Application, appsFlyerDevId: String?) {
    if (DebugFlags.isDebuggable()) {
      ErrorLogger.debug(TAG, "not support...")
    }
  }
}
