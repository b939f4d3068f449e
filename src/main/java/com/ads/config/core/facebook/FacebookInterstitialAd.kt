package com.ads.config.core.facebook

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.ShowGuard

/**
 * Interstitial loader, type 11. Every load fails through onError, and onReady does nothing.
 */
class FacebookInterstitialAd(context: Context,
                             options: FacebookAdFactory.FacebookAdOptions) : AdLoader(options), ShowGuard {
    override fun doLoad() {
        onError("facebook not support...")
    }

    override val adType: Int get() {
        return 11
    }

    override fun destroyObject(ad: Any?) {
    }

    override fun onReady() {
    }
}
