package com.ads.config.loader.base

import android.app.Activity
import android.content.Context

/** One ad of one network under its type id; AdLoader is the base of them all. */
interface AdFactory {
    val adType: Int

    fun load(unitId: String)

    /**
     * One ad network: its code ("a1".."a15"), its app key or placement, the check for its own
     * activities, and the loaders it builds for its type ids (null for an id it does not serve).
     * Groups: 1 banner, 2 native, 3 native and banner, 4 interstitial, 5 rewarded, 6 all.
     */
    interface AdProvider {
        val networkName: String
        var placementId: String?

        fun isSdkActivity(activity: Activity?): Boolean
        fun createOptions(): AdOptions?
        fun createAdapter(adType: Int, context: Context, options: AdOptions?): AdLoader?
        fun getAdTypes(group: Int): Array<Int>?
        fun init() {}
        fun release() {}
    }
}
