/*
 * Turns an ad object, passed in or looked up in AdCacheManager by cache key, into an Intent or a
 * launch. Both paths unwrap an AdChain to the ad it loaded and then branch on the ad's type. For a
 * NativeAdRenderer, its text, rating and image URLs are copied into the intent's extras. Builder
 * prepares one intent with FLAG_ACTIVITY_NEW_TASK; start checks the ad, sets the clear-task flag
 * on LaunchConfig, then lets ShowGuard and OguryCapable ads show themselves and starts an activity
 * for the rest.
 */
package com.ads.config

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ads.core.LaunchConfig
import com.ads.config.loader.base.AdLoader as BaseAd
import com.ads.config.loader.base.NativeAdRenderer
import com.ads.config.loader.base.OguryCapable
import com.ads.config.loader.base.ShowGuard
import com.android.absbase.AppContext

object ActivityRouter {

    @JvmStatic
    fun createIntent(cacheKey: String?, nativeAd: Any?): Intent? {

        val intent = Intent()

        intent.putExtra("key_1", cacheKey)

        // An ad passed in wins over the cache lookup by key.
        val obj = nativeAd ?: AdCacheManager.getInstance().get(cacheKey)

        return buildIntent(obj, intent)
    }

    private fun buildIntent(entity: Any?, intent: Intent?): Intent? {

        var adFactory = entity

        // An AdChain only holds the ad it loaded, so it is unwrapped before the type checks below.
        if (adFactory is AdChain) adFactory = adFactory.getAd()

        // Builder.start passes its own intent here, so that intent is changed in place.
        val target = intent ?: Intent()

        when (adFactory) {

            // A ShowGuard ad gets no intent; Builder.start shows it through onReady instead.
            null, is ShowGuard -> return null

            is NativeAdRenderer -> {

                // Any other non-null type falls through and gets the intent with only the extras
                // already on it.
                val data = Bundle()
                data.putString("bundle_key_1", adFactory.title)
                data.putString("bundle_key_2", adFactory.description)
                data.putFloat("bundle_key_3", adFactory.rating)
                data.putString("bundle_key_4", adFactory.iconUrl)
                data.putString("bundle_key_5", adFactory.mainImageUrl)
                data.putString("bundle_key_6", adFactory.callToAction)
                target.putExtras(data)
            }
        }

        return target
    }

    class Builder(private val context: Context, cls: Class<*>?) {

        private val intent: Intent = if (cls != null) Intent(context, cls) else Intent()

        private var cacheKey: String? = null

        private var clearTask = false

        constructor() : this(AppContext.get(), null)

        init {

            // Plain assignment, so this is the only flag; a new task is required when starting
            // from a non-Activity context such as the AppContext used by the no-argument
            // constructor.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }


        /**
         * The key is kept for the cache lookup in start and is also written as "key_1", the same
         * extra createIntent uses.
         */
        fun setCacheKey(cacheKey: String?) = apply { this.cacheKey = cacheKey; intent.putExtra("key_1", cacheKey) }

        fun setClearTask(clearTask: Boolean?) = apply {

            // Null leaves both the extra and the field as they were.
            if (clearTask != null) { intent.putExtra("key_4", clearTask); this.clearTask = clearTask }
        }

        fun start(context: Context, obj: Any?): Boolean {

            var adFactory = obj ?: AdCacheManager.getInstance().get(cacheKey)

            if (adFactory is AdChain) adFactory = adFactory.getAd()

            if (adFactory == null) return false
            // A null or invalid ad returns false before LaunchConfig is touched.
            if (adFactory is BaseAd && !adFactory.isValid) return false

            // Set before the type branch, so it applies to the onReady paths as well.
            LaunchConfig.instance().setClearTask(clearTask)

            when (adFactory) {
                is ShowGuard -> adFactory.onReady()
                is OguryCapable -> adFactory.onReady()
                else -> { buildIntent(adFactory, intent); context.startActivity(intent) }
            }

            // True means the show was handed off, not that an activity was confirmed open.
            return true
        }
    }
}
