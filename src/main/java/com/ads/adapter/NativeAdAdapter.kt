/*
 * Loads Huawei HMS native ads for the shared AdLoader flow and renders them into an app-supplied
 * NativeAdLayout. doLoad starts a request whose callbacks all go to one NativeAdListener, which
 * hands a non-null NativeAd to the base through onAdLoaded; the NativeAdContent getters then read
 * that ad back from loadedObject. createAdView wraps the layout in a NativeView, fills it with a
 * lazily created MediaView and an optional ChoicesView, and stores it in nativeView, which
 * unbindView and destroyObject release. destroyObject also drops the cached media and choices
 * views, so the next createAdView builds fresh ones.
 */
package com.ads.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.NativeAdContent
import com.ads.config.loader.base.NativeAdRenderer
import com.ads.config.loader.base.NativeAdViewHolder
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.ui.view.NativeAdLayout
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.ChoicesView
import com.huawei.hms.ads.VideoOperator
import com.huawei.hms.ads.nativead.DislikeAdListener
import com.huawei.hms.ads.nativead.MediaView
import com.huawei.hms.ads.nativead.NativeAd
import com.huawei.hms.ads.nativead.NativeAdConfiguration
import com.huawei.hms.ads.nativead.NativeAdLoader
import com.huawei.hms.ads.nativead.NativeView

internal class NativeAdAdapter(context: Context, private val options: AdManager.HwAdOptions) : AdLoader(options), NativeAdContent, NativeAdRenderer {
    /**
     * One object serves as load, event and dislike listener, so the SDK callbacks for this
     * adapter's requests all land here.
     */
    private inner class NativeAdListener : AdListener(), DislikeAdListener, NativeAd.NativeAdLoadedListener {
        override fun onNativeAdLoaded(ad: NativeAd?) {
            ErrorLogger.log(logTag, "ad loaded: ${ad != null}")
            if (ad == null) {
                // A success callback carrying no ad counts as a load failure.
                onError("ret ad is null")
                return
            }
            // The dislike listener is attached per loaded ad, before the base sees it.
            ad.setDislikeAdListener(this)
            onAdLoaded(ad)
        }

        override fun onAdFailed(errorCode: Int) {
            ErrorLogger.log(logTag, "ad failed: $errorCode")
            onError("error code: $errorCode")
        }

        override fun onAdOpened() {
            ErrorLogger.log(logTag, "ad opened")
        }

        override fun onAdClicked() {
            ErrorLogger.log(logTag, "ad clicked")
            onClick()
        }

        override fun onAdLeave() {
            ErrorLogger.log(logTag, "ad leave")
        }

        override fun onAdClosed() {
            ErrorLogger.log(logTag, "ad closed")
        }

        override fun onAdImpression() {
            ErrorLogger.log(logTag, "ad impression")
            onShow()
        }

        override fun onAdLoaded() {
            ErrorLogger.log(logTag, "ad loaded")
        }

        override fun onAdDisliked() {
            ErrorLogger.log(logTag, "ad disliked")
        }
    }

    /**
     * Video events are only logged; this listener is attached in createAdView when the ad has
     * video.
     */
    private val videoListener = object : VideoOperator.VideoLifecycleListener() {
        override fun onVideoStart() {
            ErrorLogger.log(logTag, "ad video start")
        }

        override fun onVideoPlay() {
            ErrorLogger.log(logTag, "ad video play")
        }

        override fun onVideoPause() {
            ErrorLogger.log(logTag, "ad video pause")
        }

        override fun onVideoEnd() {
            ErrorLogger.log(logTag, "ad video end")
        }

        override fun onVideoMute(isMute: Boolean) {
            ErrorLogger.log(logTag, "ad video mute: $isMute")
        }
    }

    private val logTag = NativeAdAdapter::class.java.name
    override val adType: Int
        get() = 162
    private val context: Context = context.applicationContext
    private val adListener = NativeAdListener()
    /**
     * choicesView, nativeView and mediaView are cached per loaded ad and cleared together in
     * destroyObject.
     */
    private var choicesView: ChoicesView? = null
    /**
     * Gates choicesViewContent: while false, no ChoicesView is created or bound.
     */
    private var hasChoices: Boolean = false
    private var nativeView: NativeView? = null

    init {
        AdManager.initAds(this.context)
    }

    override fun doLoad() {
        // A new NativeAdLoader is built on each call, and all of its callbacks go to adListener.
        NativeAdLoader.Builder(context, unitId).setNativeAdLoadedListener(adListener).setAdListener(adListener).setNativeAdOptions(
            NativeAdConfiguration.Builder().setChoicesPosition(2).build()).build().loadAd(AdParam.Builder().build())
    }

    override fun onAdLoaded(loadedObject: Any) {
        super.onAdLoaded(loadedObject)
    }

    /**
     * Unregistering reports the close to the base, since this listener's onAdClosed only logs.
     */
    override fun unregisterView() {
        super.unregisterView()
        onClose()
    }

    /**
     * Views are released before the ad; the cached views are cleared for any argument, while only
     * a NativeAd argument is destroyed.
     */
    override fun destroyObject(loadedObject: Any?) {
        mediaView = null
        choicesView = null
        nativeView?.destroy()
        nativeView = null
        if (loadedObject is NativeAd) {
            loadedObject.destroy()
        }
    }

    override fun registerView(view: View, mainView: View?, impressionView: List<View>?, viewHolder: NativeAdViewHolder?) {
        super.registerView(view, mainView, impressionView, viewHolder)
    }

    /**
     * Only the NativeView wrapper is released; the loaded NativeAd and the cached media view stay
     * for another createAdView.
     */
    override fun unbindView(view: View?) {
        nativeView?.destroy()
        nativeView = null
    }

    // Wraps the layout's views in a NativeView bound to the loaded ad; media replaces the main image when a container exists.
    @Synchronized
    override fun createAdView(context: Context, layout: NativeAdLayout?): View? {
        // Returns null when there is no layout or no loaded NativeAd, so callers must check the
        // result before adding the view.
        if (layout == null) {
            return null
        }
        val nativeAd = loadedObject as? NativeAd ?: return null
        // The wrapper is built on the application context and kept in nativeView so unbindView or
        // destroyObject can release it.
        val adView = NativeView(this.context)
        nativeView = adView
        val titleView: TextView? = layout.titleView
        val mainImageView: ImageView? = layout.mainImageView
        val descriptionView: TextView? = layout.descriptionView
        val callToActionView: View? = layout.callToActionView
        val iconView: ImageView? = layout.iconView
        layout.prepare()
        if (titleView != null) {
            adView.setTitleView(titleView)
        }
        if (descriptionView != null) {
            adView.setDescriptionView(descriptionView)
        }
        if (callToActionView != null) {
            adView.setCallToActionView(callToActionView)
        }
        if (iconView != null) {
            adView.setIconView(iconView)
        }
        // Without hasChoices this cast sees null and no choices view is bound.
        val adChoicesView = choicesViewContent as? ChoicesView
        if (adChoicesView != null) {
            adView.setChoicesView(adChoicesView)
        }
        val mediaContainer: ViewGroup? = layout.mediaContainer
        if (mediaContainer != null) {
            // With a media container, the media view takes the main image's place, so the image
            // and its container are hidden.
            mainImageView?.visibility = View.GONE
            layout.mainImageContainer?.visibility = View.GONE
            // The cast holds because mediaViewContent always returns the cached or a new
            // MediaView.
            val adMediaView = mediaViewContent as MediaView
            adView.setMediaView(adMediaView)
            adMediaView.setMediaContent(nativeAd.mediaContent)
            val mediaParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The container is emptied first so a reused MediaView is its only child.
            mediaContainer.removeAllViews()
            mediaContainer.addView(adMediaView, mediaParams)
        }
        val videoOperator = nativeAd.videoOperator
        if (videoOperator.hasVideo()) {
            videoOperator.setVideoLifecycleListener(videoListener)
        }
        layout.finish()
        val rootView = layout.rootView
        // The layout root is centered at full width and wrap height inside the NativeView;
        // HeightSyncListener then copies the root's measured height onto the NativeView.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        adView.addView(rootView, params)
        if (rootView != null) {
            rootView.viewTreeObserver?.addOnPreDrawListener(HeightSyncListener(rootView, adView))
        }
        // The ad is bound last, after every asset view has been registered on the wrapper.
        adView.setNativeAd(nativeAd)
        return adView
    }

    override val mainImageUrl: String?
        get() {
            // The inner return exits the getter; only the first image counts, and an empty or
            // missing list gives null.
            return (loadedObject as? NativeAd)?.images?.let {
                return it.getOrNull(0)?.uri?.toString()
            }
        }
    override val mainImageDrawable: Drawable?
        get() {
            return (loadedObject as? NativeAd)?.images?.let {
                return it.getOrNull(0)?.drawable
            }
        }
    override val iconUrl: String?
        get() {
            return (loadedObject as? NativeAd)?.icon?.uri?.toString()
        }
    override val iconDrawable: Drawable?
        get() {
            return (loadedObject as? NativeAd)?.icon?.drawable
        }
    override val rating: Float
        get() {
            // A missing rating or no loaded ad reads as 0.
            return (loadedObject as? NativeAd)?.rating?.toFloat() ?: 0.0f
        }
    override val callToAction: String?
        get() {
            return (loadedObject as? NativeAd)?.callToAction
        }
    override val description: String?
        get() {
            return (loadedObject as? NativeAd)?.description
        }
    override val title: String?
        get() {
            return (loadedObject as? NativeAd)?.title
        }
    private var mediaView: MediaView? = null
    /**
     * The MediaView is created once and reused until destroyObject clears it, so successive
     * createAdView calls get the same instance.
     */
    override val mediaViewContent: View?
        get() {
            var view = mediaView
            if (view == null) {
                view = MediaView(context)
                mediaView = view
            }
            return view
        }
    override val choicesViewContent: View?
        get() {
            if (hasChoices) {
                if (choicesView == null) choicesView = ChoicesView(context)
                return choicesView
            }
            return null
        }

    override fun detachMediaView(view: View?) {
        // Only detaches the cached MediaView from its parent; the view is kept for reuse.
        mediaView?.let {
            val parent = it.parent
            if (parent is ViewGroup) {
                parent.removeView(it)
            }
        }
    }
}
