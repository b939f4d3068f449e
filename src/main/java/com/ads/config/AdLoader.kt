/*
 * Runs one ad request for a caller and can show a loading dialog. The usual order is showLoading,
 * createRequest, then loadAd. loadAd wraps the caller's listener and stores the requestId that
 * AdCacheManager returns; openAd and cancelRequest use that id. The timedOut flag keeps a late
 * error from reaching the caller and stops the ad from opening on its own after a timeout.
 */
package com.ads.config

import android.content.Context
import com.ads.config.loader.base.AdFactory
import com.android.absbase.ui.widget.loading.LoadingDialog

class AdLoader(private val context: Context) {

    private var loadingDialog: LoadingDialog? = null
    private var listener: AdLoadListener? = null
    private var requestId: String? = null
    private var timedOut = false
    companion object {

        fun create(context: Context) = AdLoader(context)
    }

    fun showLoading(dialog: LoadingDialog?, timeout: Long) {

        // With no dialog given, one is built on this loader's context.
        loadingDialog = dialog ?: LoadingDialog(context)
        loadingDialog?.apply {
            setTimeout(timeout)
            setListener(object : LoadingDialog.Listener {
                override fun onShow() {}
                override fun onDismiss() {}
                // On timeout the caller gets "timeout" once, the listener is dropped and the request
                // leaves the cache, so later request callbacks reach nobody.
                override fun onTimeout() { timedOut = true; this@AdLoader.listener?.onError("timeout"); this@AdLoader.listener = null; cancelRequest() }
            })
        }
    }

    fun createRequest(unitId: String, sceneName: String) = AdCacheManager.getInstance()
            .newRequest(unitId)
            .withContext(context)
            .setScene(sceneName)

    fun loadAd(request: AdRequest, listener: AdLoadListener? = null, openImmediately: Boolean = true): Boolean {

        loadingDialog?.show()
        this.listener = listener
        // Reset on each load, so an earlier timeout does not block this one.
        timedOut = false

        request.setListener(object : AdLoadListener {
            override fun onReset() { this@AdLoader.listener?.onReset() }
            // After a timeout the caller has already had "timeout", so the error is held back; the
            // listener is dropped either way.
            override fun onError(s: String) { if (!timedOut) this@AdLoader.listener?.onError(s); this@AdLoader.listener = null; loadingDialog?.dismiss(); cancelRequest() }
            // After a timeout the listener is already null, so neither the caller nor openAd hears
            // of this.
            override fun onClicked(ad: AdFactory) { this@AdLoader.listener?.onClicked(ad); loadingDialog?.dismiss(); if (openImmediately && !timedOut) openAd() }
            override fun onShown(ad: AdFactory) { this@AdLoader.listener?.onShown(ad) }
            override fun onImpression(ad: AdFactory) { this@AdLoader.listener?.onImpression(ad) }
            // The request leaves the cache once it is forwarded.
            override fun onLoaded(ad: AdFactory) { this@AdLoader.listener?.onLoaded(ad); cancelRequest() }
            override fun onStatusChanged(s: String, i: Int) { this@AdLoader.listener?.onStatusChanged(s, i) }
        })

        // This id is what openAd and cancelRequest use later.
        requestId = AdCacheManager.getInstance().loadRequest(context, request)
        return true
    }

    fun openAd() {

        val `object` = AdCacheManager.getInstance().get(requestId)
        // The object and the key are the same entry; if it is missing, start looks it up again,
        // finds nothing and returns false, which is ignored here.
        ActivityRouter.Builder(context, NativeAdActivity::class.java).setCacheKey(requestId).start(context, `object`)
        loadingDialog?.dismiss()
    }

    fun cancelRequest() { AdCacheManager.getInstance().remove(requestId) }
}
