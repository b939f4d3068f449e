package com.adsdk.core.ad.platform

import android.app.Activity
import android.content.Context
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdOptions

/** A network the app lists that has no loading code here: its code and app key, and no ad types. */
class NoAdProvider(override val networkName: String) : AdFactory.AdProvider {
    override var placementId: String? = null

    override fun isSdkActivity(activity: Activity?): Boolean = false

    override fun createOptions(): AdOptions? = null

    override fun createAdapter(adType: Int, context: Context, options: AdOptions?): AdLoader? = null

    override fun getAdTypes(group: Int): Array<Int>? = null
}
