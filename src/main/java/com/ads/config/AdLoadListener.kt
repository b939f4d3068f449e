/*
 * Callbacks for ad load and display events, each with an empty default, so implementers override
 * only what they need.
 */
package com.ads.config

import com.ads.config.loader.base.AdFactory

interface AdLoadListener {
    fun onLoaded(obj: AdFactory) {}
    fun onError(err: String) {}
    fun onStatusChanged(type: String, status: Int) {}
    fun onShown(obj: AdFactory) {}
    fun onReset() {}
    fun onClicked(obj: AdFactory) {}
    fun onImpression(obj: AdFactory) {}
}
