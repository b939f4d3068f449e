/*
 * Loads Vungle MREC native ads and hands them to the loader as views of a fixed size. doLoad waits
 * for the SDK with limited retries, then loads the unit; on success it releases any earlier native
 * ad and replaces it with a new one from Vungle.getNativeAd before reporting the load. createView
 * wraps that ad's rendered view in a centered layout sized by width and height, and the same
 * nativeAd field drives visibility toggling and release in destroyObject.
 */
package com.ads.sdk.mediation.vungle

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdSizeProvider
import com.ads.config.loader.base.NativeAdViewHolder
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.DensityUtils
import com.android.absbase.utils.MainExecutor
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleNativeAd
import com.vungle.warren.error.VungleException

class VungleNativeAdapter(context: Context, options: VungleSdkManager.VungleConfig) : AdLoader(options), AdSizeProvider {

    private val tag = VungleNativeAdapter::class.java.name

    private var options: VungleSdkManager.VungleConfig
    private val appContext: Context
    /**
     * Delayed reload attempts left while the SDK is not initialized; with 2 there are three checks
     * about a second apart before onError.
     */
    private var retries = 2
    private var nativeAd: VungleNativeAd? = null
    /**
     * Width fills the parent, and height is 250 dp converted to pixels once at construction; the
     * same pair is returned through AdSizeProvider and used for the layout built in createView.
     */
    private val width = ViewGroup.LayoutParams.MATCH_PARENT
    private val height = DensityUtils.dpToPx(250f)

    init {
        this.options = options
        this.appContext = context.applicationContext
        // SDK init starts here with options.placementId as the app id, and initialize skips it
        // when Vungle is already initialized.
        VungleSdkManager.initialize(options.placementId)
    }

    override fun getWidth(): Int? {
        return width
    }

    override fun getHeight(): Int? {
        return height
    }

    override fun doLoad() {
        if (!VungleSdkManager.isInitialized()) {
            // SDK not ready yet: try again a second later while retries remain
            if (retries > 0) {
                MainExecutor.postDelayed(object : Runnable {
                    override fun run() {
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
        Vungle.loadAd(unitId, object : LoadAdCallback {
            override fun onAdLoad(placementId: String?) {
                ErrorLogger.log(tag, "onAdLoad: " + placementId)
                // release the previously shown ad before requesting a new one
                if (nativeAd != null) {
                    val view = nativeAd!!.renderNativeView()
                    nativeAd!!.finishDisplayingAd()
                    if (view != null) {
                        // The rendered view may still sit in a container from an earlier
                        // createView, so it is detached before the field is overwritten.
                        val parent = view.parent
                        if (parent is ViewGroup) {
                            parent.removeView(view)
                        }
                    }
                }
                val config = AdConfig()
                config.setAdSize(AdConfig.AdSize.VUNGLE_MREC)
                // Muted MREC ad; clicks are reported only when playback ends with ctaClicked set.
                config.setMuted(true)
                nativeAd = Vungle.getNativeAd(unitId, config, object : PlayAdCallback {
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
                // Reported only after nativeAd holds the new ad, so a createView from this point
                // renders it.
                onAdLoaded(this@VungleNativeAdapter)
            }

            override fun onError(placementId: String?, exception: VungleException?) {
                ErrorLogger.log(tag, "onError: $placementId $exception")
                val msg = if (exception == null) "null" else exception.toString()
                onError(msg)
            }
        })
    }

    /**
     * obj is ignored. The view is detached first, then the ad is finished and dropped.
     */
    override fun destroyObject(obj: Any?) {
        if (nativeAd != null) {
            val view = nativeAd!!.renderNativeView()
            if (view != null) {
                val parent = view.parent
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
            }
        }

        nativeAd?.finishDisplayingAd()
        nativeAd = null
    }

    override fun createView(): View? {
        // Returns null before a successful load or after destroyObject, since nativeAd is empty
        // then.
        val adView = nativeAd?.renderNativeView() ?: return null
        // The wrapper is built on the application context and centers the ad view inside the fixed
        // width and height.
        val layout = RelativeLayout(appContext)
        val params = RelativeLayout.LayoutParams(width, height)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        layout.layoutParams = params
        layout.gravity = Gravity.CENTER
        layout.addView(adView)
        return layout
    }

    override fun registerView(parent: View, view: View?, clickViews: List<View>?, holder: NativeAdViewHolder?) {
        super.registerView(parent, view, clickViews, holder)
        nativeAd?.setAdVisibility(true)
    }

    override fun unregisterView() {
        super.unregisterView()
        nativeAd?.setAdVisibility(false)
    }

    /**
     * Matches the native entry, 62, in VungleSdkManager.createAdapter.
     */
    override val adType: Int get() {
        return 62
    }
}
