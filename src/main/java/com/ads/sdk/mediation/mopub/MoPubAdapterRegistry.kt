/*
 * Exposes the MoPub network to the ad config loader as one shared AdFactory.AdProvider. The loader
 * asks getAdTypes for the MoPub ids that serve a requested ad type, then passes each id to
 * createAdapter, which builds the matching adapter around the given context. The provider also
 * keeps the placement id it is given and uses isMoPubActivity to tell whether an activity belongs
 * to the MoPub SDK.
 */
package com.ads.sdk.mediation.mopub

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions
import com.mopub.common.MoPubBrowser
import com.mopub.mobileads.MoPubActivity
import com.mopub.mobileads.MraidActivity
import com.mopub.mobileads.MraidVideoPlayerActivity

object MoPubAdapterRegistry {

    private val TAG = MoPubAdapterRegistry::class.java.name

    /**
     * Created once with the object, so every caller of adapterFactory or platform shares the same
     * placement id state.
     */
    val adapterFactory: AdFactory.AdProvider = object : AdFactory.AdProvider {

        private var position: String? = null
        private val options: AdOptions? = null

        override var placementId: String?
            get() = this.position
            set(position) {
                this.position = position
            }

        override fun isSdkActivity(activity: Activity?): Boolean {
            return isMoPubActivity(activity)
        }

        override fun createOptions(): AdOptions? {
            return AdOptions()
        }

        override fun createAdapter(adType: Int, context: Context, options: AdOptions?): AdLoader? {
            @Suppress("NAME_SHADOWING")
            var options = options
            if (options == null) {
                options = this.options
            }
            // MoPub ad type ids: 30 banner, 31 interstitial, 32 native, 33 rewarded
            when (adType) {
                30 -> return MoPubBannerAdapter(context)
                31 -> return MoPubInterstitialAdapter(context)
                32 -> return MoPubNativeAdapter(context)
                33 -> return MoPubRewardedAdapter(context)
            }
            return null
        }

        // Ids come back in the listed order: request 3 yields native 32 before banner 30, request
        // 6 yields all four, and any other value yields null.
        override fun getAdTypes(adType: Int): Array<Int>? {
            when (adType) {
                1 -> return arrayOf(30)
                2 -> return arrayOf(32)
                4 -> return arrayOf(31)
                5 -> return arrayOf(33)
                3 -> return arrayOf(32, 30)
                6 -> return arrayOf(30, 31, 32, 33)
            }
            return null
        }

        override val networkName: String get() {
            return "a3"
        }

        override fun release() {
        }

    }

    val platform: AdFactory.AdProvider get() = adapterFactory

    /**
     * False for null; otherwise true only for the four MoPub SDK activity classes checked below.
     */
    fun isMoPubActivity(activity: Activity?): Boolean {
        return (activity != null
                && (activity is MoPubActivity
                || activity is MraidActivity
                || activity is MoPubBrowser
                || activity is MraidVideoPlayerActivity))
    }
}
