/*
 * Runs a task at once when the app is in the foreground, otherwise defers it through
 * Splash2Activity.runAfterSplash; a null context falls back to AppContext.
 */
package com.ads.config.loader.base

import android.content.Context
import com.ads.config.AppUtils
import com.android.absbase.AppContext
import com.android.absbase.ui.activity.Splash2Activity

interface ShowGuard {
	abstract fun onReady()

	fun runWhenReady(context: Context?, runnable: Runnable) {
		if (AppUtils.isForeground(context ?: AppContext.get())) {
			runnable.run()
		} else {
			Splash2Activity.runAfterSplash(runnable)
		}
	}
}
