/*
 * Type-73 adapter returned for slots 5 and 6. It implements OguryCapable, fails every load through
 * onError, and has no work to do in onReady or destroyObject.
 */
package com.ads.adcolony

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.OguryCapable

class AdColonyLegacyAdapter(context: Context, adOption: AdColonyProvider.AdColonyOptions) : AdLoader(), OguryCapable {

    override val adType: Int
        get() = 73

    override fun doLoad() {
        onError("AdColony not support...")
    }

    override fun destroyObject(obj: Any?) = Unit

    override fun onReady() = Unit

}
