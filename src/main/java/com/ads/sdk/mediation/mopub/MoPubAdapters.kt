package com.ads.sdk.mediation.mopub

import android.content.Context
import com.ads.config.loader.base.AdLoader

/** MoPub's loaders (30 banner, 31 interstitial, 32 native, 33 rewarded): MoPub has no loading code here, so every load fails. */
open class MoPubAdapter(context: Context, private val type: Int) : AdLoader() {
    override val adType: Int get() = type

    override fun doLoad() {
        onError("MoPub not support...")
    }

    override fun destroyObject(loadedObject: Any?) = Unit
}

class MoPubBannerAdapter(context: Context) : MoPubAdapter(context, 30)

class MoPubInterstitialAdapter(context: Context) : MoPubAdapter(context, 31)

class MoPubNativeAdapter(context: Context) : MoPubAdapter(context, 32)

class MoPubRewardedAdapter(context: Context) : MoPubAdapter(context, 33)
