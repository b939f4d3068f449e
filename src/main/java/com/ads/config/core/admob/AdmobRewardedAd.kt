package com.ads.config.core.admob

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.OguryCapable

/**
 * Rewarded loader, type 24, built without options. Every load fails through onError.
 */
class AdmobRewardedAd(context: Context)
    : AdLoader(), OguryCapable {

    override fun onReady() {
    }

    override fun doLoad() {
        onError("admob not support...")
    }

    override val adType: Int get() {
        return 24
    }

    override fun destroyObject(ad: Any?) {
    }
}
