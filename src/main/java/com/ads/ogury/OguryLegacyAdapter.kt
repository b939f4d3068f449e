/*
 * Type-91 adapter that OguryProvider builds for slots 4 and 6. doLoad reports an error at once,
 * and onReady and destroyObject are empty.
 */
package com.ads.ogury

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.ShowGuard

class OguryLegacyAdapter(context: Context, options: OguryProvider.OguryOptions) : AdLoader(options), ShowGuard {

    override val adType: Int
        get() = 91

    override fun doLoad() {
        onError("Ogury not support...")
    }

    override fun destroyObject(obj: Any?) = Unit

    override fun onReady() = Unit

}
