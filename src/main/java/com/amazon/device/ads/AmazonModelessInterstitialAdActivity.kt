/*
 * Shows a modeless interstitial ad in its own full-screen activity. The ad is handed over through
 * a static slot in the companion object, because the activity is started by an intent and cannot
 * receive the ad object directly. The flow is: show() fills the slot, onCreate builds the layout
 * and close button, and onStart attaches the ad's view. The ad is destroyed and the slot cleared
 * only when the activity finishes. Destroying the activity without finishing it only detaches the
 * view, so a recreated activity picks up the same ad again.
 */
package com.amazon.device.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import com.amazon.device.ads.compat.R
import com.ads.config.sdk.platform.interstitial.ModelessInterstitialAd
import com.android.absbase.AppContext

/**
 * A modeless interstitial activity to display ads.
 */
class AmazonModelessInterstitialAdActivity : Activity() {

    companion object {
        /**
         * Shared by every instance of the activity and kept across recreation; it stays null until
         * show() or setAd() runs and is cleared again by releaseAd().
         */
        private var currentAd: ModelessInterstitialAd? = null

        fun setAd(ad: ModelessInterstitialAd?) {
            currentAd = ad
        }

        /**
         * Show the interstitial ad.
         */
        fun show(ad: ModelessInterstitialAd) {
            val context = AppContext.getContext()
            val interstitialActivityIntent = Intent(context, AmazonModelessInterstitialAdActivity::class.java)
            // The context comes from AppContext rather than from an Activity, and starting an
            // activity from a non-Activity context needs this flag.
            interstitialActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The slot must be filled before startActivity, since the new instance reads it in
            // onStart.
            setAd(ad)
            context.startActivity(interstitialActivityIntent)
        }
    }

// --------------------------------------------------------------------------
// Members
// --------------------------------------------------------------------------

    private var adContainer: FrameLayout?= null
    private var overallContainer: ViewGroup? = null
    private var closeButton: ImageButton? = null

// --------------------------------------------------------------------------
// Activity methods
// --------------------------------------------------------------------------

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_modeless_interstitial_ad)

        overallContainer = findViewById(R.id.ad_overall_container)
        adContainer = findViewById(R.id.ad_container)
        closeButton = findViewById(R.id.ad_close_button)
        // The touch listener only swaps the pressed and normal images and does not consume the
        // event, so the click listener still runs and closes the screen.
        closeButton?.run {
            setImageResource(R.drawable.amazon_close_normal)
            setOnTouchListener(CloseButtonTouchListener)
            setOnClickListener { finish() }
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, not just the first one, so the ad reappears after the activity is
        // stopped and started again or is recreated.
        showAd()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad view outlives this screen when it is recreated, so it leaves this container.
        adContainer?.removeAllViews()
    }

    override fun finish() {
        super.finish()

        // Runs after super.finish(), so a close tap both ends the activity and destroys the shared
        // ad.
        releaseAd()
    }

    /**
     * Attach the ad view.
     */
    private fun showAd() {
        // Each early return leaves the container empty: no ad set, an ad without a view, or no
        // container in the layout.
        val ad = currentAd ?: return
        val adView = ad.getAdView() ?: return
        val container = adContainer ?: return
        // Clearing first keeps a repeated onStart from adding the same view to the container a
        // second time.
        container.removeAllViews()
        container.addView(adView)
    }

    /**
     * Release the ad.
     */
    private fun releaseAd() {
        adContainer?.run {
            removeAllViews()
        }
        currentAd?.run {
            destroy()
        }
        currentAd = null
    }
}
