/*
 * Wraps one AdLoader per load call to fetch and show an ad for a scene and unit id, and reports
 * each step through AdManager.trackEvent under the asEvent name. load creates the loader, may run
 * a trigger check, and then starts loading with a listener. That listener forwards each callback
 * first to this instance, then to the caller's listener, and in most cases then reports an event.
 * The loader field is the shared state: isLoaded and show read it, and destroy releases and clears
 * it.
 */
package com.galtevik.scanner.ad

import android.content.Context
import com.ads.config.AdLoadListener
import com.ads.config.loader.base.AdFactory

open class TrackedAd(
    scene: String,
    private val asEvent: String,
    style: Int,
    unitId: String,
    preload: Boolean
) : AdBase(scene, style, unitId, preload) {

    /**
     * Null before the first load and after destroy; while it is null, isLoaded reads false.
     */
    private var loader: AdLoader? = null

    /**
     * 广告事件标签（用于埋点统计）
     * 会拼接在 "_click" 和 "_show" 事件之后
     */
    var clickLabel: String? = null

    override val isLoaded: Boolean
        get() = loader?.isReady == true

    /**
     * Returns true only when the request is accepted with a non-empty ad id. A refusal from
     * AdBase.load, a failed trigger check or an empty id each return false.
     */
    override fun load(listener: AdLoadListener?, preload: Boolean): Boolean {

        if (!super.load(listener, preload)) {
            return false
        }

        this.loader = AdLoader(unit = unitId())
        // The trigger check runs only for non-preload requests where shouldCheckTrigger allows it.
        // On failure the message is reported as inappad:<message> and no load is started.
        if (!preload && shouldCheckTrigger()) {
            val trigger = this.loader!!.checkTrigger()
            if (!trigger.value) {
                AdManager.trackEvent(asEvent, "triggerfail", "inappad:${trigger.message}")
                return false
            }
        }
        // The timeout is set before load, so it applies to this request.
        this.loader!!.timeout = 5000

        // A null sceneName is passed as an empty string, and the returned id decides the result
        // below.
        adId = this.loader!!.load(sceneName() ?: "", object : AdLoadListener {

            override fun onReset() {
                this@TrackedAd.onReset()
                listener?.onReset()
                AdManager.trackEvent(asEvent, "action", "_request")
            }

            override fun onLoaded(obj: AdFactory) {
                this@TrackedAd.onLoaded(obj)
                listener?.onLoaded(obj)
                // Once the load result has been forwarded, destroy releases and clears the loader,
                // so isLoaded reads false afterwards.
                this@TrackedAd.destroy()
            }

            override fun onError(err: String) {
                this@TrackedAd.onError(err)
                listener?.onError(err)
                AdManager.trackEvent(asEvent,"action", "_falid", "aderror", err)
            }

            override fun onStatusChanged(type: String, status: Int) {
                this@TrackedAd.onStatusChanged(type, status)
                listener?.onStatusChanged(type, status)
            }

            override fun onClicked(obj: AdFactory) {
                this@TrackedAd.onClicked(obj)
                listener?.onClicked(obj)
                AdManager.trackEvent(asEvent, "action", "_fill")
            }

            override fun onShown(obj: AdFactory) {
                this@TrackedAd.onShown(obj)
                listener?.onShown(obj)
                AdManager.trackEvent(asEvent, "action", "_click"+(clickLabel?:""))
            }

            override fun onImpression(obj: AdFactory) {
                this@TrackedAd.onImpression(obj)
                listener?.onImpression(obj)
                AdManager.trackEvent(asEvent,"action", "_show"+(clickLabel?:""))
            }
        })
        if (!adId.isNullOrEmpty()) {
            AdManager.trackEvent(asEvent, "action", "_load")
            return true
        }
        return false
    }

    override fun show(context: Context, cb: Runnable?, withTrans: Boolean): Boolean? {
        // Without a loader the callback still runs, so the caller's flow continues, and false is
        // returned. Both branches give a non-null Boolean even though the return type is nullable.
        return if (this.loader == null) {
            cb?.run()
            false
        } else {
            this.loader?.show(ctx = context, runnable = cb, withTrans = withTrans) ?: false
        }
    }

    override fun destroy() {
        // AdBase cleans up first. Then the loader is released and cleared, so later show calls
        // take the branch that has no loader.
        super.destroy()
        this.loader?.release()
        this.loader = null
    }
}
