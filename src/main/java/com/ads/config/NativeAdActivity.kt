/*
 * The texts are filled from the extras before the ad is looked up, so a screen with no AdLoader
 * finishes with them already set; onDestroy unregisters the ad's view and removes the cache entry,
 * so the entry lasts only as long as this screen.
 */
package com.ads.config

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ads.config.loader.base.AdLoader as BaseAd
import com.ads.config.loader.base.AdSizeProvider
import com.ads.config.loader.base.NativeAdRenderer
import com.android.absbase.ui.view.NativeAdLayout
import com.galtevik.scanner.R

/**
 * Shows a native or banner ad that ActivityRouter routed here: the texts from the intent's extras
 * and the ad's own view from the cache entry under "key_1". Closing releases the ad.
 */
class NativeAdActivity : Activity() {
    private var cacheKey: String? = null
    private var ad: BaseAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native_ad)
        cacheKey = intent.getStringExtra("key_1")
        val title = findViewById<TextView>(R.id.ad_title)
        val subtitle = findViewById<TextView>(R.id.ad_subtitle)
        val action = findViewById<TextView>(R.id.ad_action)
        title.text = intent.getStringExtra("bundle_key_1")
        subtitle.text = intent.getStringExtra("bundle_key_2")
        intent.getStringExtra("bundle_key_6")?.let { action.text = it }
        findViewById<View>(R.id.ad_close).setOnClickListener { finish() }
        var obj = AdCacheManager.getInstance()[cacheKey]
        // A chain entry is unwrapped to its ad; any other entry is taken as it is.
        if (obj is AdChain) obj = obj.getAd()
        // Without an AdLoader there, the screen closes before any handler is bound, and ad stays
        // null.
        val loader = obj as? BaseAd ?: return finish()
        ad = loader
        action.setOnClickListener { loader.onUserClick() }
        val container = findViewById<ViewGroup>(R.id.ad_container)
        // AdSizeProvider is checked first, so a loader that is both uses its own view.
        val adView = when (loader) {
            is AdSizeProvider -> loader.getAdView()
            is NativeAdRenderer -> loader.createAdView(this, NativeAdLayout(findViewById(R.id.ad_content)).apply {
                titleView = title; descriptionView = subtitle; callToActionView = action })
            else -> null
        }
        // addView throws for a view that still has a parent, so it is detached first.
        adView?.let { (it.parent as? ViewGroup)?.removeView(it); container.addView(it) }
        loader.registerView(container, adView, listOf(action), null)
    }

    override fun onDestroy() {
        ad?.unregisterView()
        AdCacheManager.getInstance().remove(cacheKey)
        super.onDestroy()
    }
}
