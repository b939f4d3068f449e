/*
 * Holds an enabled flag, which defaults to true on debuggable or flagged builds, and two optional
 * integers; copyFrom overwrites all three from another instance.
 */
package com.ads.config.loader.base

import com.ads.config.BuildFlags
import com.android.absbase.utils.DebugFlags

open class AdOptions @JvmOverloads constructor(
		enabled: Boolean = DebugFlags.isDebuggable() || BuildFlags.isEnabled()) {
	private var primaryValue: Int? = null
	private var secondaryValue: Int? = null
	var isEnabled: Boolean = enabled
		private set
	
	fun copyFrom(options: AdOptions) {
		this.isEnabled = options.isEnabled
		this.primaryValue = options.primaryValue
		this.secondaryValue = options.secondaryValue
	}
}
