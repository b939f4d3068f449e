/*
 * Type-93 adapter that OguryProvider builds for slots 5 and 6. Every load fails through onError,
 * and onReady and destroyObject do nothing.
 */
package com.ads.ogury

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.OguryCapable

class OguryAdapter(context: Context, options: OguryProvider.OguryOptions) : AdLoader(options), OguryCapable {

    override val adType: Int
        get() = 93

    override fun destroyObject(obj: Any?) = Unit

    override fun doLoad() {
        onError("Ogury not support...")
    }

    override fun onReady() = Unit

}
