package com.ads.config.sdk.platform.interstitial

import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdSizeProvider

/** A loaded ad shown as a modeless interstitial: the view of its loader, released with it. */
class ModelessInterstitialAd(private val ad: AdLoader) {
    fun getAdView(): View? = (ad as? AdSizeProvider)?.getAdView()

    fun destroy() = ad.destroy()
}
