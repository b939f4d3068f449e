/*
 * Drives the paywall end to end under Robolectric: a billing rule is served by the loopback
 * strategy server and fetched, then the splash gating, the paywall views in BillingActivity, the
 * purchase hand-off, the retention dialog, the in-app web page and an owner's paywall are checked
 * against it. Billing state lives in process-wide objects, so storeAndAccount empties the recorded
 * purchases and registers the month and year products before each test, and resetStore signs out
 * and resets IapClient after it. openPaywall is the shared path: it starts BillingEntry from a
 * bare activity, builds the BillingActivity it asked for, and answers that activity's sign-in
 * request by clicking the sign-in screen's button and feeding its result back. Methods run in name
 * order, so the owner test, prefixed z_, runs last.
 */
package com.galtevik.scanner

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorbetor.sdk.config.ConfigManager
import com.galtevik.scanner.banner.BannerAdapter
import com.galtevik.scanner.dialog.RetainDialogLayout
import com.galtevik.scanner.function.billing.BillingManager
import com.galtevik.scanner.function.billing.BillingView4
import com.galtevik.scanner.function.billing.HwBillingView1
import com.galtevik.scanner.function.item.ItemDetailsBuyActivity
import com.galtevik.scanner.ui.BillingEntry
import com.galtevik.scanner.ui.MainActivity2
import com.galtevik.scanner.ui.SplashActivity
import com.galtevik.scanner.ui.widget.CountDownView
import com.huawei.compat.ui.BillingActivity
import com.huawei.compat.ui.HelperActivity
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.support.hwid.ui.HuaweiIdSignInActivity
import com.hw.account.HWAccount
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import com.hw.billing.BillingManager as PurchaseManager

/**
 * The billing policy from the loopback strategy server, the paywall
 * views in BillingActivity on the store stand-in, the retention dialog and the in-app web page,
 * then the rules they rest on. The managers are objects that last for the test process, so each
 * config a test needs is served and fetched, and each test starts with no owned purchase.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PaywallTest : LoopbackTest() {

    /**
     * The map is reached through reflection on a private static field, so renaming it makes
     * getDeclaredField throw and every test in the class fails here.
     */
    @Before
    fun storeAndAccount() {
        // purchases that other test classes recorded in this process are not this test's
        (PurchaseManager::class.java.getDeclaredField("purchaseInfosBySku").apply { isAccessible = true }
            .get(null) as HashMap<*, *>).clear()
        // Prices are given in micros as well as display text: 3_000_000 is $3.00 and 24_000_000 is
        // $24.00, and the view assertions in g8 depend on these two amounts.
        IapClient.addProduct(ProductInfo("com.billing.month", 2, "$3.00", 3_000_000, "USD", "Month", "A month", "P1M"))
        IapClient.addProduct(ProductInfo("com.billing.year", 2, "$24.00", 24_000_000, "USD", "Year", "A year", "P1Y"))
    }

    @After
    fun resetStore() {
        // Signing out comes before the store reset so that the next openPaywall finds no signed-in
        // account; it expects a sign-in request from BillingActivity each time.
        HWAccount.signOut(app)
        idle() // the sign-out's listener drops the cached account
        IapClient.reset()
    }

    /**
     * Runs only the main-looper tasks that are due now, without moving the clock; tests that need
     * delayed tasks use idleFor instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The next activity started (the instrumentation's list is the app's), skipping others. */
    private fun nextStarted(cls: Class<*>): Intent {
        // Each intent read here is consumed, including the ones skipped for other classes, so a
        // later call cannot see them again.
        while (true) {
            // When the queue runs dry before a matching class turns up, the test fails with the
            // class name rather than a null pointer.
            val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("${cls.name} not started")
            if (intent.component?.className == cls.name) return intent
        }
    }

    /**
     * A bare Activity serves as the caller, the way a settings screen would start the paywall.
     */
    private fun plainActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Opens the paywall as the settings do and signs in on the stand-in sign-in screen. */
    private fun openPaywall(): ActivityController<BillingActivity> {
        val caller = plainActivity()
        BillingEntry.startBilling(caller, "settings")
        // BillingEntry only records the intent on the application; the activity is built from that
        // intent so it gets the layout and retention extras the entry point put in.
        val controller = Robolectric.buildActivity(BillingActivity::class.java, nextStarted(BillingActivity::class.java)).setup()
        val billing = controller.get()
        // Idling lets BillingActivity post its sign-in request before the test looks for it.
        idle()
        val request = shadowOf(billing).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(HuaweiIdSignInActivity::class.java, request).setup().get()
        (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as Button).performClick()
        shadowOf(billing).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // This idle lets BillingActivity handle the sign-in result and load the store's products
        // before callers read the views.
        idle()
        return controller
    }

    /**
     * The paywall view class depends on the served style, so callers cast this child to check
     * which view was inflated.
     */
    private fun content(activity: Activity): View = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    @Test
    fun g7_serverPolicyLetsTheSecondLaunchOpenThePaywallThroughBillingEntry() {
        // The path is relative to the working directory, so the tests must run from the module
        // directory for this file to be found.
        server.put("strategy", File("stubs/config/strategy.json").readText())
        ConfigManager.instance.fetchConfigs(true, 10, 100)
        waitFor("billing config") { ScannerPrefs.lastCode == "com.billing.year" }
        ScannerPrefs.updateSession() // the first launch today: sswc 2 holds the paywall back
        // With sswc 2 in the served strategy and one session counted, the paywall is held back.
        assertFalse(BillingManager.refreshBillingStateValue())

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advancing the looper's clock by 4 s runs the splash screen's delayed navigation, which
        // starts BillingActivity with the extras checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val paywall = nextStarted(BillingActivity::class.java)
        assertEquals(R.layout.layout_billing_1, paywall.getIntExtra(BillingActivity.INTENT_KEY_BILLING_LAYOUT_ID, -1))
        assertEquals(R.layout.dialog_retain_layout, paywall.getIntExtra(BillingActivity.INTENT_KEY_RETENTION_LAYOUT_ID, -1))
        // The extra under the key irac_asdwzxc names the activity to go to after the paywall.
        assertEquals(MainActivity2::class.java, paywall.getSerializableExtra("irac_asdwzxc"))
        assertTrue(splash.isFinishing)
        // One show is recorded, and that is what the check below counts against the served
        // interval.
        assertEquals(1, ScannerPrefs.bannerShowCount)
        assertFalse(BillingManager.refreshBillingStateValue()) // shown already within the interval
    }

    @Test
    fun g7r_switchIntervalAndShowsPerDayRulesGateTheSplashPaywall() {
        ScannerPrefs.updateSession()
        serve("rule_off", switch = 0)
        assertFalse(BillingManager.isBillingEnabled)
        assertFalse(BillingManager.refreshBillingStateValue())

        // With the switch on, no interval and a limit of one show a day, the paywall may show
        // because none has been recorded yet.
        serve("rule_no_interval", ssi = 0, ssmcid = 1)
        assertTrue(BillingManager.isBillingEnabled)
        assertTrue(BillingManager.refreshBillingStateValue())
        // Recording a show here makes the count 1, which meets the limit of one a day, so the next
        // check is refused.
        ScannerPrefs.updateBannerShowCount()
        Thread.sleep(5)
        assertFalse(BillingManager.refreshBillingStateValue()) // one show a day

        // The limit is raised to five, but the show recorded just above is under the 10-minute
        // interval, so the paywall stays held back.
        serve("rule_interval", ssi = 10, ssmcid = 5)
        assertFalse(BillingManager.refreshBillingStateValue()) // last show under 10 minutes ago
        // Dropping the interval with the same limit of five lets it show, because one show is
        // below five.
        serve("rule_no_interval_2", ssi = 0, ssmcid = 5)
        assertTrue(BillingManager.refreshBillingStateValue())
    }

    @Test
    fun g8_paywallViewsShowTheStorePricesAndBuyingEndsUnpaid() {
        // Style 2 makes the paywall inflate BillingView4, while style 1 below gives
        // HwBillingView1.
        serve("view_4", style = 2)
        val controller4 = openPaywall()
        val view4 = content(controller4.get()) as BillingView4
        assertEquals(app.getString(R.string.premium_new_one_year, "$24.00"), text(view4, R.id.tv_bottom_title))
        assertEquals(app.getString(R.string.premium_new_one_month, "$3.00"), text(view4, R.id.tv_top_title))
        // The percentage is computed by the view from the two store prices; for $3.00 a month and
        // $24.00 a year the expected text is 34%.
        assertEquals("34%", text(view4, R.id.tv_price_percent_bottom))
        assertTrue(view4.findViewById<RecyclerView>(R.id.small_banner_rev).adapter is BannerAdapter)
        controller4.destroy()
        // The handler is a private field read by reflection; message 0 left queued after destroy
        // would keep scrolling the banner of a dead screen.
        val scroll = BillingView4::class.java.getDeclaredField("scrollHandler").apply { isAccessible = true }
        assertFalse((scroll.get(view4) as android.os.Handler).hasMessages(0)) // the banner scroll ends with the screen

        serve("view_1", style = 1)
        val controller = openPaywall()
        val billing = controller.get()
        val view1 = content(billing) as HwBillingView1
        assertEquals(app.getString(R.string.vip_month_tip, "$3.00"), text(view1, R.id.tv_top_title))
        // The daily figure comes from the yearly price: 24.00 / 365 is about 0.066, shown as
        // $0.07.
        assertEquals("yearly plan: $24.00 per year ($0.07 a day), renewed until cancelled.", text(view1, R.id.tv_bottom_tip))

        // Buying starts HelperActivity, which in turn starts the store's cashier for a result with
        // the selected product; here the yearly plan is selected.
        view1.findViewById<View>(R.id.ll_buy).performClick()
        idle()
        val helper = Robolectric.buildActivity(HelperActivity::class.java, nextStarted(HelperActivity::class.java)).setup().get()
        val cashier = shadowOf(helper).nextStartedActivityForResult
        assertEquals("com.billing.year", cashier.intent.getStringExtra("productId"))
        // A cancelled cashier result must leave the same view in place and no subscription
        // recorded.
        shadowOf(helper).receiveResult(cashier.intent, Activity.RESULT_CANCELED, Intent()) // purchase cancelled
        idle()
        assertTrue(content(billing) is HwBillingView1)
        assertFalse(BillingManager.isSubscribed)
        controller.destroy()
    }

    @Test
    fun g9_leavingThePaywallOffersRetentionOnceADayWithItsCountdown() {
        // Counting a session first sets up the day on which the once-a-day retention offer is
        // made.
        ScannerPrefs.updateSession()
        serve("retain", style = 1)
        val controller = openPaywall()
        val billing = controller.get()
        // Finishing is intercepted while a retention offer is due, so the activity stays alive and
        // the dialog is shown instead.
        billing.finish()
        assertFalse(billing.isFinishing)
        val dialog = ShadowDialog.getLatestDialog()
        val retain = dialog.findViewById<View>(R.id.tv_retain_title).parent
        assertTrue(retain is RetainDialogLayout)
        val countDown = dialog.findViewById<CountDownView>(R.id.countDownView)
        val before = countDown.text.toString()
        // The countdown starts just under 24 hours, and two seconds of looper time must change its
        // text, so it is driven by main-looper callbacks.
        assertTrue(before, before.startsWith("23:59:"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotEquals(before, countDown.text.toString())

        // Try-for-free starts the purchase flow through HelperActivity just as the paywall's buy
        // button does.
        dialog.findViewById<View>(R.id.btn_try_for_free).performClick()
        idle()
        nextStarted(HelperActivity::class.java)

        // Closing the dialog completes the finish that was held back.
        dialog.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(billing.isFinishing)
        controller.destroy()

        // The retention offer was already made today, so this finish is not intercepted and the
        // activity finishes at once.
        val again = openPaywall() // the second offer on the same day is refused
        again.get().finish()
        assertTrue(again.get().isFinishing)
        again.destroy()
    }

    @Test
    fun g10_inAppWebPageLoadsItsUrlAndClosesToTheMainScreen() {
        val intent = Intent(app, ItemDetailsBuyActivity::class.java)
            .putExtra("URL", "$host/page").putExtra("Title", "Item").putExtra("backconfirm", true)
        val page = Robolectric.buildActivity(ItemDetailsBuyActivity::class.java, intent).setup().get()
        val web = page.findViewById<android.webkit.WebView>(R.id.webview)
        assertEquals("$host/page", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        page.findViewById<View>(R.id.share).performClick()
        // The shared text is the prefix AISCAN and a space, then the title, then the URL, with
        // nothing between title and URL.
        assertEquals("AISCAN Item$host/page", shadowOf(page).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))

        page.onBackPressed()
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        // Close goes to MainActivity2 and finishes with RESULT_OK, whatever the back-press state.
        page.findViewById<View>(R.id.close).performClick()
        assertEquals(MainActivity2::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)

        // Without extras the page loads an empty URL, shows the close button and finishes on one
        // back press.
        val bare = Robolectric.buildActivity(ItemDetailsBuyActivity::class.java).setup().get()
        assertEquals("", shadowOf(bare.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals(View.VISIBLE, bare.findViewById<View>(R.id.close).visibility)
        bare.onBackPressed()
        assertTrue(bare.isFinishing)
    }

    @Test
    fun z_h4_aYearlyOwnerGetsTheVipPageAndNoSplashPaywall() {
        ScannerPrefs.updateSession()
        // The owned yearly purchase is valid but not auto-renewing, which the renew button text at
        // the end depends on.
        IapClient.addOwnedPurchase(2, """{"productId":"com.billing.year","subIsvalid":true,"autoRenewing":false}""", "s1")
        // ssi 0 removes the interval, so the refused splash paywall below is due to the owned
        // purchase rather than to timing.
        serve("owner", ssi = 0)
        val controller = openPaywall()
        val billing = controller.get()
        assertTrue(BillingManager.isSubscribed)
        // Exactly one entry must be recorded, keyed by the owned product id.
        assertEquals("com.billing.year", BillingManager.billingInfoByKey.keys.single())
        assertFalse(BillingManager.refreshBillingStateValue())
        assertEquals(app.getString(R.string.premium_close), text(content(billing), R.id.iv_close))
        billing.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(billing.isFinishing) // an owner is offered no retention

        // A freshly inflated yearly view is expected to offer renewal, because the owned
        // subscription does not renew on its own.
        val renew = billing.layoutInflater.inflate(R.layout.layout_billing_1, null) as HwBillingView1
        assertEquals(app.getString(R.string.premium_start_renew), text(renew, R.id.btn_continue_buy))
        controller.destroy()
    }
}
