package com.dorbetor.sdk

import com.oblara.core.attribution.AppSettings
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The install's source (utm source) as the attribution set it; listeners hear of each change.
 */
object UtmTracker {
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun currentSource(): String? = AppSettings.instance.getBuyUserSource()

    internal fun notifyChanged() {
        listeners.forEach { it.onUtmChanged() }
    }

    interface Listener {
        fun onUtmChanged()
    }
}
