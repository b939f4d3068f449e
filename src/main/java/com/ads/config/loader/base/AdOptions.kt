package com.ads.config.loader.base

import com.ads.config.BuildFlags
import com.android.absbase.utils.DebugFlags

/**
 * enabled defaults to the same debug condition that AdLoader uses.
 */
open class AdOptions @JvmOverloads constructor(
		private var enabled: Boolean = DebugFlags.isDebuggable() || BuildFlags.isEnabled()) {
	private var primaryValue: Int? = null
	private var secondaryValue: Int? = null
	fun isEnabled(): Boolean {
		return enabled
	}
	
	/**
	 * Overwrites all three fields, nulls included.
	 */
	fun copyFrom(options: AdOptions) {
		this.enabled = options.enabled
		this.primaryValue = options.primaryValue
		this.secondaryValue = options.secondaryValue
	}
}
