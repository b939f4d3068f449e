/*
 * Loads and shows a Vungle banner through the shared AdLoader flow. doLoad waits for the Vungle
 * SDK to finish initializing, with a limited number of delayed retries, then asks Banners to load
 * the unit and reports success or failure to AdLoader. createView fetches the loaded banner and
 * keeps it in banner, so registerView and unregisterView can toggle its visibility and
 * destroyObject can release it.
 */
package com.ads.sdk.mediation.vungle

import android.content.Context
import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdSizeProvider
import com.ads.config.loader.base.NativeAdViewHolder
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.MainExecutor
import com.vungle.warren.AdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

class VungleBannerAdapter(context: Context, options: VungleSdkManager.VungleConfig) : AdLoader(options), AdSizeProvider {

    private val tag = VungleBannerAdapter::class.java.name

    private var options: VungleSdkManager.VungleConfig
    private val appContext: Context
    private var banner: VungleBanner? = null
    /**
     * Delayed reload attempts left while the SDK is not initialized; with 2, doLoad checks three
     * times, about one second apart, before failing.
     */
    private var retries = 2
    private var adSize = AdConfig.AdSize.BANNER

    init {
        this.options = options
        this.appContext = context.applicationContext
        // Starts SDK init as soon as the adapter exists, with options.placementId used as the
        // Vungle app id, so init has the retry window in doLoad to complete.
        VungleSdkManager.initialize(options.placementId)
    }

    override fun doLoad() {
        if (!VungleSdkManager.isInitialized()) {
            // SDK not ready yet: try again a second later while retries remain
            if (retries > 0) {
                MainExecutor.postDelayed(object : Runnable {
                    override fun run() {
                        // Decremented only when the delayed run fires, so the log below shows the
                        // count before it drops: 2, then 1, and the third check reports the error.
                        retries--
                        doLoad()
                    }
                }, 1000, 1)
                ErrorLogger.log(tag, "onAdLoad retries: " + retries)
                return
            }
            onError("vungle not init...")
            return
        }

        val unitId = unitId
        if (unitId == null) {
            onError("unit id is null")
            return
        }
        // adSize is the same value that createView passes to getBanner, so the banner fetched
        // there matches the one loaded here.
        Banners.loadBanner(unitId, adSize, object : LoadAdCallback {
            override fun onAdLoad(placementId: String?) {
                ErrorLogger.log(tag, "onAdLoad: " + placementId)
                onAdLoaded(this@VungleBannerAdapter)
            }

            override fun onError(placementId: String?, exception: VungleException?) {
                ErrorLogger.log(tag, "onError: $placementId $exception")
                val msg = if (exception == null) "null" else exception.toString()
                onError(msg)
            }
        })
    }

    /**
     * obj is not used; the adapter's own banner is destroyed and cleared.
     */
    override fun destroyObject(obj: Any?) {
        if (banner != null) {
            banner!!.destroyAd()
        }
        banner = null
    }

    override fun createView(): View? {
        val unitId = unitId
        if (unitId == null) {
            return null
        }
        // Kept so the visibility calls and destroyObject act on this view; a click is reported
        // only when the ad ends with ctaClicked set.
        banner = Banners.getBanner(unitId, adSize, object : PlayAdCallback {
            override fun onAdStart(placementId: String?) {
                onShow()
            }

            override fun onAdEnd(placementId: String?, completed: Boolean, ctaClicked: Boolean) {
                if (ctaClicked) {
                    onClick()
                }
            }

            override fun onError(placementId: String?, exception: VungleException?) {
            }
        })
        return banner
    }

    override fun registerView(parent: View, view: View?, clickViews: List<View>?, holder: NativeAdViewHolder?) {
        super.registerView(parent, view, clickViews, holder)
        banner?.setAdVisibility(true)
    }

    override fun unregisterView() {
        super.unregisterView()
        banner?.setAdVisibility(false)
    }

    /**
     * The same id that VungleSdkManager maps to this class in createAdapter.
     */
    override val adType: Int get() {
        return 60
    }
}
