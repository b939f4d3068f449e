/*
 * Shows a splash screen, then leaves it once for the billing page, a first-run privacy check, an
 * ad or the main screen. onCreate records the session and reads whether this is a first run. It
 * preloads an ad only when this is not a first run, then inflates the splash view and schedules
 * routeNext after a delay. A quick second back press drops that scheduled route and routes at
 * once. Every event sent through logEvent carries the buyer source and country.
 */
package com.galtevik.scanner.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.Toast
import com.common.base.CountryProvider
import com.oblara.core.attribution.AppSettings
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.ad.AdManager2
import com.galtevik.scanner.function.billing.BillingManager
import com.galtevik.scanner.ui.widget.SplashAnimView
import com.galtevik.scanner.ui.widget.SplashPrivacyView
import com.galtevik.scanner.ui.widget.SplashView
import com.galtevik.scanner.utils.StatusBarUtils
import com.milevio.StatisticsReporter

class SplashActivity : NoBarBaseActivity() {

    private val TAG = SplashActivity::class.java.name

    /**
     * Stays null on a first run, so routeNext then goes to the main screen unless the billing page
     * or the privacy check applies.
     */
    private var adManager: AdManager2? = null
    private var splashView: SplashView? = null
    /**
     * Picks the branch of showSplash: the first call inflates the splash stub, and any later call
     * plays the animation instead.
     */
    private var splashViewInflated = false
    /**
     * Time in milliseconds of the last back press that showed the exit toast; zero until then.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Read in onCreate; it decides whether an ad is preloaded and which branch routeNext takes.
     */
    private var firstOpen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // P is checked first, so the second branch only matches O and O_MR1: API 27 gets light
        // icons, API 28 gets cutout mode, and below 26 neither runs.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> StatusBarUtils
                    .setDisplayCutoutMode(window)
            Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.P -> StatusBarUtils
                    .setLightStatusBarIcons(window)
        }
        StatusBarUtils.setTransparentStatusBar(window)
        setContentView(R.layout.activity_splash)

        ScannerPrefs.updateSession()
        firstOpen = ScannerPrefs.isFirstRun
        if (!firstOpen) {
            adManager = AdManager2().also {
                it.preload()
            }
        }
        showSplash()
        logEvent("splash_main", "action", "firstOpenApp: $firstOpen")
        if (firstOpen) {
            logEvent("splash_main_first")
        }
    }

    private fun showSplash() {
        if (!splashViewInflated) {
            splashView = (findViewById<ViewStub>(R.id.viewstub_splash)
                    .inflate() as SplashView).apply {
                setOnAnimationListener(object : SplashView.AnimationListener {
                })
            }
            splashViewInflated = true
            // The 3000 ms given here is used as is; the count-based delay in scheduleRoute applies
            // only to a null delay.
            scheduleRoute("splash", 3000L)
        } else {
            // Later calls wait 1000 ms, then swap the splash view for the animation.
            postDelayed(Runnable { showSplashAnim() }, 1000L)
        }
    }

    private fun showSplashAnim() {
        splashView?.visibility = View.GONE
        (findViewById<ViewStub>(R.id.viewstub_splash_anim)
                .inflate() as SplashAnimView).apply {
            animListener = object : SplashAnimView.AnimListener {
                override fun onStart() {
                    ScannerPrefs.resetSsgFlag(false)
                    StatisticsReporter.logEvent("splash_video")
                }

                override fun onPageSelected(pos: Int) {
                    // pos is zero-based, so the first page is logged as page:1.
                    StatisticsReporter.logEvent("splash_video_page", "page", "page:${pos + 1}")
                }

                override fun onFinish() {
                    // When the animation ends, routing starts with no delay.
                    scheduleRoute("splash_video", 0)
                }

            }
            start()
        }
        StatisticsReporter.logEvent("splash_main", "action", "show video")
    }

    private fun showPrivacyCheck() {
        splashView?.visibility = View.GONE
        // The stub is gone once inflated, so a second call leaves the privacy check as it is.
        (findViewById<ViewStub>(R.id.viewstub_privacy_check)
                ?.inflate() as SplashPrivacyView?)?.setOnPrivacyViewClickListener(object : SplashPrivacyView.OnPrivacyViewClickListener {
            // Agreeing records the prompt as shown and opens the main screen directly, without the
            // billing and ad steps of routeNext.
            override fun onAgree() {
                ScannerPrefs.isPromptShown = true
                mainLauncher.run()
            }
        })
    }

    /**
     * Shared by every path to the main screen and handed to the ad manager as the follow-up;
     * finish() takes the splash off the back stack.
     */
    private val mainLauncher: Runnable = Runnable {
        val intent = Intent(this@SplashActivity, MainActivity2::class.java)
        startActivity(intent)
        finish()
    }

    private fun scheduleRoute(route: String, delay: Long?) {
        // A null delay gives 5000 ms when ScannerPrefs.count is 1 and 3000 ms otherwise; a given
        // delay, even 0, is used as is.
        val actualDelay = delay ?: if (ScannerPrefs.count == 1) 5000L else 3000L
        // Posted on the screen's own handler, so a splash that is gone does not route again.
        postDelayed(Runnable { routeNext(route) }, actualDelay)
    }

    // Leaves the splash screen: billing page, privacy check on first run, an ad, or the main screen.
    private fun routeNext(route: String) {
        // A first run asks for the privacy check before anything else. If the billing page is not
        // due, routing falls through to the ad or main-screen step below.
        if (ScannerPrefs.isPromptShown || (BillingManager.isBillingEnabled && !firstOpen)) {
            // The config is reloaded before refreshBillingStateValue decides whether the billing
            // page is due.
            BillingManager.onConfigChanged()
            if (BillingManager.refreshBillingStateValue()) {
                // The billing page gets MainActivity2 as the next screen, and the splash finishes
                // right after.
                BillingEntry.startBillingForResult(this@SplashActivity, "splash", MainActivity2::class.java)
                ScannerPrefs.updateBannerShowCount()
                logEvent("splash_main", "action", "to billing")
                finish()
                return
            }
        } else {
            // In this branch isPromptShown is already false, so only firstOpen matters; a later
            // run with billing off goes on to the ad step.
            if (firstOpen && !ScannerPrefs.isPromptShown) {
                showPrivacyCheck()
                return
            }
        }
        // adManager is null on a first run, and == true treats that like an ad that is not ready.
        if (adManager?.isAdReady == true) {
            adManager?.showAd(this, mainLauncher, true)
            logEvent("splash_main", "action", "to ad")
        } else {
            mainLauncher.run()
            logEvent("splash_main", "action", "to main")
        }
    }

    /**
     * Appends buyer source and country pairs after the caller's pairs, with unknown for null:
     * ("splash_main", "action", "to ad") sends action, to ad, buyusersource, source, country,
     * code.
     */
    private fun logEvent(event: String, vararg params: String) {
        val param: MutableList<String> = params.toMutableList()
        param.add("buyusersource")
        param.add(AppSettings.instance.getBuyUserSource() ?: "unknown")
        param.add("country")
        param.add(CountryProvider.getCountry() ?: "unknown")
        StatisticsReporter.logEvent(event, *param.toTypedArray())
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Two presses under 2000 ms apart route at once: a press at 10000 ms shows the toast, one
        // at 11500 ms routes, and one at 12500 ms would show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            StatisticsReporter.logEvent("splash_main", "action", "back2")
            // The scheduled route is dropped, so the screen routes once.
            removePosted()
            routeNext("splash_back")
        } else {
            Toast.makeText(baseContext, R.string.click_again_to_exit, Toast.LENGTH_SHORT).show()
            lastBackPressTime = System.currentTimeMillis()
        }
    }
}
