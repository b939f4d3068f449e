/*
 * Loads one ad for a unit id by walking that unit's priority list from AdConfigProvider in order.
 * Each entry is tried with the AdFactory registered for its type. A failed or unusable entry adds
 * a message to the error string and moves on to the next; the first loaded ad stops the walk. When
 * the list runs out, the joined errors go to listener.onError. The chain is also the state
 * listener of each BaseAd it loads and forwards that ad's events to its AdLoadListener. Call
 * registerAll and set listener before start.
 */
package com.ads.config

import android.util.SparseArray
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdStateListener
import com.ads.config.loader.base.AdLoader as BaseAd
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.DebugFlags

class AdChain(id: String? = null) : AdStateListener {

    private val tag = AdChain::class.java.name
    /**
     * Keyed by adType, so a later factory with the same type replaces an earlier one.
     */
    private val adTypeMap = SparseArray<AdFactory>()

    private var unitId: String? = id

    private var currentAd: BaseAd? = null

    var listener: AdLoadListener? = null

    private var priorityIterator: Iterator<AdPriority>? = null

    /**
     * Set to 3 on a successful load and to 2 when the priorities run out.
     */
    private var state = 0

    private var errors = StringBuilder()

    fun getAd(): Any? = currentAd

    fun registerAll(loaders: Collection<AdFactory?>?) = apply {

        if (!(loaders.isNullOrEmpty())) loaders.forEach { loader -> loader?.let { adTypeMap.put(it.adType, it) } }
    }

    fun start() {

        val uid = unitId

        // With no id, the listener is never called; the only trace is a log in debuggable builds.
        if (uid.isNullOrEmpty()) { if (DebugFlags.isDebuggable()) ErrorLogger.error(tag, "id is null...") ; return }

        // Cleared on each start, so a report lists only this run's failures.
        errors = StringBuilder()
        priorityIterator = AdConfigProvider.iteratorFor(uid)
        advance()
    }

    /**
     * A load from the current factory ends the walk and reaches the listener as onClicked.
     */
    override fun onLoaded(model: BaseAd) = onResult(model)

    /**
     * Show, click and close reach the listener as onImpression, onShown and onLoaded; each is
     * dropped while no ad has loaded.
     */
    override fun onShow() { currentAd?.let { listener?.onImpression(it) } }

    override fun onClick() { currentAd?.let { listener?.onShown(it) } }

    override fun onClose() { currentAd?.let { listener?.onLoaded(it) } }

    /**
     * A loader error moves the chain on to the next priority.
     */
    override fun onError(reason: String) { appendError(reason) }

    override fun onReset() { }

    override fun onRewarded(type: String, amount: Int) { listener?.onStatusChanged(type, amount) }

    private fun onResult(loader: BaseAd) {

        currentAd = loader
        state = 3
        listener?.onClicked(loader)
    }

    private fun appendError(error: String) {

        // Errors joined with "|", e.g. "priority is null|type 7 no register|".
        errors.append(error).append("|")
        advance()
    }

    /**
     * advance and appendError call each other, so a run of bad entries is skipped by recursion
     * under one reentrant lock.
     */
    @Synchronized
    private fun advance() {

        val it = priorityIterator

        // The iterator is null after clear, or when no provider or no list exists for the unit.
        if (it == null || !it.hasNext()) { state = 2; listener?.onError(errors.toString()); return }

        val priority = it.next()

        if (priority == null) { appendError("priority is null"); return }

        val typeId = priority.numericName

        if (typeId == 0) { appendError("type is unknown"); return }

        val adId = priority.uid

        if (adId.isNullOrEmpty()) { appendError("type $typeId unit id is null"); return }

        // apply returns the non-null factory, so the run branch fires only when no factory is
        // registered for the type; a factory that is not a BaseAd loads without this chain as its
        // listener.
        adTypeMap.get(typeId)?.apply { (this as? BaseAd)?.setListener(this@AdChain); load(adId) } ?: run { appendError("type $typeId no register"); return }
    }

    /** Detaches the chain from its caller and stops it; the ad it loaded is left to the caller. */
    fun clear() { listener = null; priorityIterator = null }

    /**
     * The factories are dropped as well, so registerAll must run again before the next start.
     */
    fun reset() { currentAd?.apply { destroy() }; currentAd = null; listener = null; priorityIterator = null; adTypeMap.clear() }
}
