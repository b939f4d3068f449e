package com.galtevik.scanner.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ads.config.AdCacheManager
import com.ads.config.AdConfigProvider
import com.ads.config.AdLoadListener
import com.ads.config.ActivityRouter
import com.ads.config.NativeAdActivity
import com.ads.config.loader.base.AdFactory
import com.android.absbase.AppContext

/**
 * One unit's ad through the ad core: a request over the unit's networks in priority order, kept in
 * the ad cache until it is shown. The listener hears the core's events (onClicked: filled,
 * onLoaded: closed); a load that does not fill within the timeout fails with "timeout".
 */
class AdLoader(private val unit: String) {
    var timeout: Long = 0L
    private var core: com.ads.config.AdLoader? = null
    private var afterShow: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    val isReady: Boolean
        get() = AdCacheManager.getInstance().isCached(unit)

    /** Whether the unit can be shown at all: its priority config names networks for it. */
    fun checkTrigger(): Trigger {
        val configured = AdConfigProvider.iteratorFor(unit)?.hasNext() == true
        return Trigger(configured, if (configured) "" else "no priority for $unit")
    }

    class Trigger(val value: Boolean, val message: String)

    fun load(scene: String, listener: AdLoadListener): String? {
        val loader = com.ads.config.AdLoader.create(AppContext.get()).also { core = it }
        var done = false
        if (timeout > 0) handler.postDelayed({
            if (!done) {
                done = true
                listener.onError("timeout")
                release()
            }
        }, timeout)
        loader.loadAd(loader.createRequest(unit, scene), object : AdLoadListener {
            override fun onReset() = listener.onReset()
            override fun onClicked(obj: AdFactory) { if (!done) { done = true; listener.onClicked(obj) } }
            override fun onError(err: String) { if (!done) { done = true; listener.onError(err) } }
            override fun onStatusChanged(type: String, status: Int) = listener.onStatusChanged(type, status)
            override fun onShown(obj: AdFactory) = listener.onShown(obj)
            override fun onImpression(obj: AdFactory) = listener.onImpression(obj)
            override fun onLoaded(obj: AdFactory) {
                listener.onLoaded(obj)
                afterShow?.run()
                afterShow = null
            }
        }, false)
        return unit
    }

    /** Shows the loaded ad; runnable runs once it closes, or at once when there is none to show. */
    fun show(ctx: Context, runnable: Runnable?, withTrans: Boolean): Boolean? {
        afterShow = runnable
        val shown = ActivityRouter.Builder(ctx, NativeAdActivity::class.java).setCacheKey(unit).start(ctx, null)
        if (!shown) {
            afterShow = null
            runnable?.run()
        }
        return shown
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        core?.cancelRequest()
        AdCacheManager.getInstance().remove(unit)
        core = null
    }
}
