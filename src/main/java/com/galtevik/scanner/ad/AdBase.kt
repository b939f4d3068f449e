package com.galtevik.scanner.ad

import android.content.Context
import com.ads.config.AdLoadListener

/**
 * One ad of the app: its scene, style and unit, and whether it is loaded ahead of its showing. It
 * hears its own load's events; a subclass does the loading and showing.
 */
open class AdBase(private val scene: String, val style: Int, private val unitId: String, private val preload: Boolean) :
    AdLoadListener {
    var adId: String? = null

    open val isLoaded: Boolean
        get() = false

    /** A load may start unless the ad is already loaded. */
    open fun load(listener: AdLoadListener?, preload: Boolean): Boolean = !isLoaded

    /** Without an ad, the caller's flow goes on at once. */
    open fun show(ctx: Context, cb: Runnable?, withTrans: Boolean): Boolean? {
        cb?.run()
        return false
    }

    open fun destroy() {
        adId = null
    }

    fun unitId(): String = unitId

    fun sceneName(): String? = scene

    /** An ad loaded for an immediate show checks its unit's trigger first; a preloaded one does not. */
    fun shouldCheckTrigger(): Boolean = !preload
}
