package com.ads.config.core.facebook

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.OguryCapable

/**
 * Rewarded loader, type 15. Every load fails through onError, and onReady does nothing.
 */
class FacebookRewardedAd(context: Context,
                         options: FacebookAdFactory.FacebookAdOptions) : AdLoader(options), OguryCapable {
    override fun onReady() {
    }

    override fun doLoad() {
        onError("facebook not support...")
    }

    override fun destroyObject(ad: Any?) {
    }

    override val adType: Int get() {
        return 15
    }
}
