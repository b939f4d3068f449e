package com.ads.config

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory
import com.android.absbase.AppContext

/**
 * One request for an ad of a unit: prepare builds, from the registered providers, a loader for each
 * network that the unit's priority config names, and starts an AdChain over them. The chain is kept
 * in AdCacheManager under the request's id (its unit), where openAd and isCached find its ad.
 */
class AdRequest(private val unitId: String) {
    private var context: Context? = null
    private var scene: String? = null
    private var listener: AdLoadListener? = null

    fun withContext(context: Context) = apply { this.context = context }

    fun setScene(scene: String) = apply { this.scene = scene }

    fun setListener(listener: AdLoadListener?) {
        this.listener = listener
    }

    fun getId(): String? = unitId

    fun prepare(context: Context?) {
        val ctx = context ?: this.context ?: AppContext.get()
        val loaders = factories.flatMap { provider ->
            (provider.getAdTypes(6) ?: emptyArray()).filter { AdConfigProvider.hasPriority(unitId, it) }
                .mapNotNull { provider.createAdapter(it, ctx, null)?.apply { placement = scene } }
        }
        val chain = AdChain(unitId).registerAll(loaders)
        // The chain reports to whoever listens to this request at the time.
        chain.listener = object : AdLoadListener {
            override fun onLoaded(obj: AdFactory) { listener?.onLoaded(obj) }
            override fun onError(err: String) { listener?.onError(err) }
            override fun onStatusChanged(type: String, status: Int) { listener?.onStatusChanged(type, status) }
            override fun onShown(obj: AdFactory) { listener?.onShown(obj) }
            override fun onReset() { listener?.onReset() }
            override fun onClicked(obj: AdFactory) { listener?.onClicked(obj) }
            override fun onImpression(obj: AdFactory) { listener?.onImpression(obj) }
        }
        AdCacheManager.getInstance().put(unitId, chain)
        chain.start()
    }

    fun interface ShowChecker {
        fun canShow(activity: Activity): Boolean
    }

    companion object {
        /** The ad networks in use; the app's ad setup sets them. */
        @JvmStatic
        var factories: Array<AdFactory.AdProvider> = emptyArray()

        /** An ad may show over a live activity of the app, not over a network's own screen. */
        private val showChecker = ShowChecker { activity -> !activity.isFinishing && factories.none { it.isSdkActivity(activity) } }

        @JvmStatic
        fun getShowChecker(): ShowChecker = showChecker
    }
}
