/*
 * Interstitial loader for type 21; unlike the banner and native loaders, its base AdLoader gets no
 * options.
 */
package com.ads.config.core.admob

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.ShowGuard

/**
 * Type 21, built without options. Every load fails through onError.
 */
class AdmobInterstitialAd(context: Context)
    : AdLoader(), ShowGuard {

    override fun doLoad() {
        onError("admob not support...")
    }

    /**
     * Keeps the application context rather than the one passed in, so an Activity is not held by
     * this field.
     */
    private val applicationContext: Context = context.applicationContext

    override val adType: Int get() {
        return 21
    }

    override fun destroyObject(ad: Any?) {
    }

    override fun onReady() {
    }
}
