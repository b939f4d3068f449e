package com.ads.sdk.config.loader.mopub

/** MoPub native loading: a loaded native ad is released with destroy. */
object MoPubNativeLoader {
    interface NativeAd {
        fun destroy()
    }
}
