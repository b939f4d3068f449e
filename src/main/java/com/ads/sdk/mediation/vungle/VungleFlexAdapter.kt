/*
 * Plays Vungle flex ads by reusing the interstitial load and play flow unchanged, while reporting
 * its own ad type id and doing nothing in destroyObject.
 */
package com.ads.sdk.mediation.vungle

import android.content.Context

class VungleFlexAdapter(context: Context, options: VungleSdkManager.VungleConfig) : VungleInterstitialAdapter(context, options) {
    private val options: VungleSdkManager.VungleConfig
    private val tag = VungleFlexAdapter::class.java.name


    init {
        this.options = options
    }

    override fun onReady() {
        super.onReady()
    }

    override fun destroyObject(obj: Any?) {
    }

    override val adType: Int get() {
        return 63
    }
}
