/*
 * Robolectric tests that start from QrApplication and check its analytics, ad and attribution
 * setup, the splash routing, the main screen's tabs, history grouping, settings and the ad
 * helpers. Small helpers build SplashActivity or MainActivity2 through Robolectric and run posted
 * main-looper tasks. Preferences, the record store, the ad cache and the ad networks' published
 * units are shared across tests in the process. Tests that depend on them first set the state they
 * need, such as withdrawing units or marking the privacy prompt as shown.
 */
package com.galtevik.scanner

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ads.config.AdRequest
import com.ads.sdk.AdSdk
import com.ads.sdk.VersionHistory
import com.galtevik.scanner.ad.AdManager
import com.galtevik.scanner.ad.AdManager2
import com.galtevik.scanner.function.billing.BillingManager
import com.galtevik.scanner.function.history.DayItem
import com.galtevik.scanner.function.history.HistoryList
import com.galtevik.scanner.function.history.RecordGroupItem
import com.galtevik.scanner.function.history.YearItem
import com.galtevik.scanner.ui.AboutActivity
import com.galtevik.scanner.ui.MainActivity2
import com.galtevik.scanner.ui.PreferencesFragment
import com.galtevik.scanner.ui.ScanFragment
import com.galtevik.scanner.ui.SplashActivity
import com.galtevik.scanner.ui.TabModel
import com.huawei.compat.ui.BillingActivity
import com.huawei.hms.ads.HwAds
import com.huawei.hms.analytics.HiAnalytics
import com.kochava.base.Tracker
import com.milevio.StatisticsReporter
import com.oblara.core.attribution.AppSettings
import com.scan.history.data.RecordStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** The app from its own start, its screens and its ad helpers. */
@RunWith(RobolectricTestRunner::class)
class AppTest : LoopbackTest() {
    /**
     * Runs only tasks already due on the main looper; delayed ones need idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * The optional intent carries extras such as a scan result; idling after setup lets the
     * screen's posted work finish before assertions.
     */
    private fun main(intent: Intent? = null) = Robolectric.buildActivity(MainActivity2::class.java, intent).setup().get().also { idle() }

    @Test
    fun g1_appStartSetsUpAnalyticsAdsAttributionAndEvents() {
        assertTrue(app is QrApplication)
        StatisticsReporter.logEvent("scan_done", "type", "qr")
        // Events are recorded as name{key=value}, so the logged scan shows as
        // "scan_done{type=qr}".
        assertTrue(HiAnalytics.getInstance(app).events.contains("scan_done{type=qr}"))
        assertSame(AdManager.adConfig, AdSdk.getConfig())
        // The request's provider list is the app's 14 providers.
        assertEquals(14, AdRequest.factories.size)
        // The provider with network name "a6" carries this placement id from the app's ad setup.
        assertEquals("YOUR_VUNGLE_APP_ID", AdRequest.factories.first { it.networkName == "a6" }.placementId)
        assertTrue(Tracker.isConfigured())
        // A positive time shows that the first launch was recorded during the app's start.
        assertTrue(VersionHistory.getFirstLaunchTime(1) > 0)
        // the event SDK reports each screen shown, through the proxy the app set
        main()
        // Opening the main screen must produce a page_show event naming MainActivity2.
        assertTrue(HiAnalytics.getInstance(app).events.any { it.startsWith("page_show{") && it.contains("page=MainActivity2") })
    }

    @Test
    fun g2_firstRunAsksPrivacyThenOpensTheMainScreen() {
        val activity = splash()
        // The splash routes after a delay, so four seconds of looper time let that route run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        activity.onBackPressed()
        activity.onBackPressed() // back twice routes to the privacy check already shown
        val agree = activity.findViewById<View>(R.id.btn_privacy_check)
        assertEquals(View.VISIBLE, agree.visibility)
        // unchecking the box makes agreeing impossible until checked again
        activity.findViewById<View>(R.id.iv_check_privacy).performClick()
        // With the box unchecked the agree button stops taking clicks; the next click on the box
        // restores it.
        assertFalse(agree.isClickable)
        activity.findViewById<View>(R.id.iv_check_privacy).performClick()
        agree.performClick()
        // Agreeing stores that the prompt was shown, starts MainActivity2 and finishes the splash.
        assertTrue(ScannerPrefs.isPromptShown)
        assertEquals(MainActivity2::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun g2_laterRunGoesToTheMainScreenAndBackTwiceLeaves() {
        // no splash ad is ready (the ad cache and the networks' stand-ins live for the process)
        com.ads.config.AdCacheManager.getInstance().remove(AdManager.AdUnitIds.adSlot01, false)
        // Both interstitial units are withdrawn so that no network can fill a splash ad on this
        // run.
        HwAds.withdraw("hw_interstitial")
        com.vungle.warren.Vungle.withdraw("vungle_interstitial")
        ScannerPrefs.updateSession()
        // Marking the prompt as shown makes the splash skip the privacy check and route straight
        // to the main screen.
        ScannerPrefs.isPromptShown = true
        serve("com.billing.month", switch = 0)
        val quietScreen = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val quiet = quietScreen.get()
        // back once asks for a second press; the second one within 2 s routes on at once
        quiet.onBackPressed()
        // The first back press only shows the click_again_to_exit toast and does not route.
        assertEquals(app.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast())
        quiet.onBackPressed()
        assertEquals(MainActivity2::class.java.name, shadowOf(quiet).nextStartedActivity.component!!.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(quiet).nextStartedActivity) // the scheduled route no longer runs
        // Destroying the screen ends the test without a live splash left behind.
        quietScreen.destroy()
    }

    @Test
    fun g3_mainScreenHasFourTabsThatFollowTheTabModel() {
        val activity = main()
        val pager = activity.findViewById<ViewPager>(R.id.main_pager)
        // The pager holds one page per tab, four in all.
        assertEquals(4, pager.adapter!!.count)
        val tabs = activity.findViewById<android.view.ViewGroup>(R.id.main_tab_bar)
        // Tab labels appear in the order Scan, History, Create, Settings.
        assertEquals(listOf("Scan", "History", "Create", "Settings"), (0 until 4).map { (tabs.getChildAt(it) as TextView).text.toString() })
        // Clicking the second tab switches the tab model to HISTORY.
        tabs.getChildAt(1).performClick()
        idle()
        assertEquals(TabModel.Tab.HISTORY, TabModel.getCurrentTab())
        pager.currentItem = 3
        idle()
        // With the pager on Settings, closing the top menu returns it to the first page and the
        // model to CAPTURE.
        activity.closeTopMenu()
        idle()
        assertEquals(0, pager.currentItem)
        assertEquals(TabModel.Tab.CAPTURE, TabModel.getCurrentTab())
    }

    @Test
    fun g4_historyGroupsScansByYearAndDayAndDeletes() {
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        val day = 24 * 3600 * 1000L
        val now = Calendar.getInstance().apply { set(2026, 5, 15, 12, 0) }.timeInMillis
        // a and b fall on the same day a minute apart, c one day earlier and d 365 days earlier.
        RecordStore.add(ScanFragment.HISTORY_NAME, now, "a")
        RecordStore.add(ScanFragment.HISTORY_NAME, now - 60_000, "b")
        RecordStore.add(ScanFragment.HISTORY_NAME, now - day, "c")
        RecordStore.add(ScanFragment.HISTORY_NAME, now - 365 * day, "d")
        // a scan handed to the app over its start intent joins them
        main(Intent(app, MainActivity2::class.java).putExtra(ScanFragment.EXTRA_RESULT, "https://example.org"))
        val history = HistoryList(Robolectric.buildActivity(android.app.Activity::class.java).get())
        history.reload()
        assertEquals(5, history.records.size)
        val items = history.buildItems()
        // Two year headers; the first has three day headers, each with a group, the second has
        // one, and a final list item closes the list.
        assertEquals(listOf("Year", "Day", "Group", "Day", "Group", "Day", "Group", "Year", "Day", "Group", "ListItem"),
            items.map { when (it) { is YearItem -> "Year"; is DayItem -> "Day"; is RecordGroupItem -> "Group"; else -> "ListItem" } })
        // Index 4 is the second day's group; it holds a then b, newest first.
        assertEquals(listOf("a", "b"), (items[4] as RecordGroupItem).data.map { it.text })
        history.deleteItems(listOf(history.records.first { it.text == "c" }))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Deletion is checked after real sleeps, so it is not awaited through the looper alone.
        Thread.sleep(300)
        assertEquals(4, RecordStore.load(ScanFragment.HISTORY_NAME).size)
        // Passing null clears every record, leaving only the empty-list item.
        history.deleteItems(null)
        Thread.sleep(300)
        assertEquals(0, RecordStore.load(ScanFragment.HISTORY_NAME).size)
        assertEquals(R.layout.history_list_item_empty, history.buildItems().single().layoutId)
    }

    /**
     * Moves the pager to page 3 and finds the settings fragment by the SETTING tab's name as its
     * tag.
     */
    private fun settings(): Pair<MainActivity2, PreferencesFragment> {
        val activity = main()
        activity.findViewById<ViewPager>(R.id.main_pager).currentItem = 3
        idle()
        return activity to activity.supportFragmentManager.findFragmentByTag(TabModel.Tab.SETTING.name) as PreferencesFragment
    }

    @Test
    fun g5_settingsKeepOneFormatRefuseBadUrlsAndOpenTheirPages() {
        val (activity, fragment) = settings()
        val screen = fragment.preferenceScreen
        val formats = listOf("preferences_decode_1D_product", "preferences_decode_1D_industrial", "preferences_decode_QR",
            "preferences_decode_Data_Matrix", "preferences_decode_Aztec", "preferences_decode_PDF417")
            .map { screen.findPreference(it) as CheckBoxPreference }
        // Only the QR format stays checked.
        formats.forEach { it.isChecked = it.key == "preferences_decode_QR" }
        // The other formats stay enabled because unchecking them would still leave QR.
        assertFalse("the last checked format cannot be unchecked", formats[2].isEnabled)
        assertTrue(formats[0].isEnabled)
        val url = screen.findPreference("preferences_custom_product_search") as EditTextPreference
        // A value that is not a URL is refused and an alert with msg_invalid_value is shown.
        assertFalse(url.onPreferenceChangeListener.onPreferenceChange(url, "no url"))
        assertEquals(app.getString(R.string.msg_invalid_value), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // A URL with a %s slot is accepted.
        assertTrue(url.onPreferenceChangeListener.onPreferenceChange(url, "https://search.example/?q=%s"))
        fun click(key: String) = fragment.onPreferenceClick(screen.findPreference(key))
        click("preferences_about")
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        click("preferences_feedback")
        // Feedback opens a chooser, started from the application context rather than the activity.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        click("preferences_sign_in")
        // Signing in starts the Huawei compatibility LoginActivity.
        assertEquals("com.huawei.compat.ui.LoginActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun g5_continuousScanningIsLockedForNonSubscribers() {
        // With billing on and no subscription, the continuous scanning switch is locked.
        BillingManager.setBillingEnabled(true)
        val (_, fragment) = settings()
        val scanning = fragment.preferenceScreen.findPreference("preferences_continuous_scanning") as android.preference.TwoStatePreference
        scanning.isChecked = true
        fragment.onPreferenceClick(scanning)
        // The click turns the switch back off and opens BillingActivity.
        assertFalse(scanning.isChecked)
        assertEquals(BillingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(BillingManager.isSubscribed)
        // with billing off the feature is free and the premium row is gone
        BillingManager.setBillingEnabled(false)
        val (_, free) = settings()
        // With billing off, the settings screen has no premium row.
        assertNull(free.preferenceScreen.findPreference("preferences_premium"))
    }

    @Test
    fun g6_pagesStatsAndTheSplashAd() {
        AdManager.openPrivacyPage(app)
        // The privacy page opens as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        val stats = AdManager.getStatParams()
        // Keys sit at even indexes and their values follow them.
        assertEquals(listOf("campaignInfo", "country", "usertype", "buyusersource"), stats.filterIndexed { i, _ -> i % 2 == 0 })
        // With no buy-user source set, the last value is "Organic".
        assertEquals(AppSettings.instance.getBuyUserSource() ?: "Organic", stats.last())
        // the splash ad: a filled interstitial shows, and the main screen follows its close
        HwAds.publish("hw_interstitial")
        val ad = AdManager2()
        ad.preload()
        // The ad helper must report ready before showing, or it would take the no-ad path below.
        waitFor("splash ad") { ad.isAdReady }
        var next = false
        ad.showAd(Robolectric.buildActivity(android.app.Activity::class.java).setup().get(), Runnable { next = true }, true)
        idle()
        // The follow-up runnable is held while the interstitial is open.
        assertFalse(next)
        HwAds.userClose()
        idle()
        // It runs only after the ad's close.
        assertTrue(next)
        // no ad: the flow goes on at once
        var direct = false
        // This helper was never preloaded, so showAd runs the runnable at once, with no looper
        // idle needed.
        AdManager2().showAd(Robolectric.buildActivity(android.app.Activity::class.java).setup().get(), Runnable { direct = true }, true)
        assertTrue(direct)
    }
}
