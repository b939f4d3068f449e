/*
 * Runs the Huawei account, billing, redeem, service, analytics, update and install-referrer code
 * on Robolectric, passing each activity hand-off along by hand. A caller's next started intent is
 * built into the next activity with Robolectric.buildActivity, and results are fed back with
 * receiveResult. Billing outcomes arrive through IapBilling.ResultListener, and the recorder
 * appends each one to results as a key and Result pair. setUp adds the vip_year product and the
 * recorder, and tearDown removes the recorder, signs out and resets IapClient, so each test starts
 * without an account or injected failure.
 */
package com.galtevik.scanner

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.analytics.core.Analytics
import com.android.absbase.AppContext
import com.android.absbase.ui.activity.Splash2Activity
import com.android.absbase.utils.Prefs
import com.android.hw.compat.R
import com.galtevik.scanner.stubs.LoopbackServer
import com.huawei.compat.service.HWIAPService
import com.huawei.compat.ui.BaseBillingLayout
import com.huawei.compat.ui.BillingActivity
import com.huawei.compat.ui.HWBaseActivity
import com.huawei.compat.ui.HelperActivity
import com.huawei.compat.ui.LoginActivity
import com.huawei.compat.ui.RedeemActivity
import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.jos.AppUpdateClient
import com.huawei.hms.support.api.client.Status
import com.huawei.hms.support.hwid.ui.HuaweiIdSignInActivity
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.hw.account.HWAccount
import com.hw.billing.BillingManager
import com.hw.billing.IapBilling
import com.hw.huawei.HuaweiAppHelper
import com.hw.huawei.InstallReferrerCheck
import com.hw.huawei.RedeemCodeStore
import com.hw.installreferrer.HuaweiInstallReferrer
import com.hw.platform.HwPlatform
import com.milevio.StatisticsReporter
import com.oblara.core.attribution.TrackingApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The Huawei account, billing and helpers on the Huawei stand-ins, then the rules they rest on. The
 * billing state of com.hw.billing.BillingManager lasts for the process, so the one test that owns a
 * purchase runs last.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class HuaweiAccountBillingTest {
    private lateinit var app: Application
    /**
     * Holds every IapBilling result from one test in arrival order. Tests clear it before the step
     * they check.
     */
    private val results = ArrayList<Pair<String, Result<Any?>>>()
    private val recorder = object : IapBilling.ResultListener {
        override fun onResult(key: String, result: Result<Any?>) { results.add(key to result) }
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        // Added again for every test, because tearDown resets IapClient.
        IapClient.addProduct(ProductInfo("vip_year", 2, "$12.00", 12_000_000, "USD", "VIP", "A year", "P1Y"))
        IapBilling.addListener(recorder)
    }

    @After
    fun tearDown() {
        IapBilling.removeListener(recorder)
        HWAccount.signOut(app)
        IapClient.reset()
    }

    /**
     * Called after each step whose effects are posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Answers the sign-in that activity asked for with the sign-in screen, signing in or backing out. */
    private fun answerSignIn(activity: Activity, signIn: Boolean) {
        // Idles first so that the sign-in launch has been made before it is read.
        idle()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(HuaweiIdSignInActivity::class.java.name, request.component?.className)
        val screen = Robolectric.buildActivity(HuaweiIdSignInActivity::class.java, request).setup().get()
        // The first content child of the sign-in screen is its sign-in button. Without a click,
        // the screen keeps the canceled result it has by default.
        if (signIn) (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as Button).performClick()
        // The screen's result code and intent are passed back to the caller as the result of its
        // request.
        shadowOf(activity).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    private fun plainActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun h1_signInShowsTheAccountPageAndSignOutEndsIt() {
        val settings = plainActivity()
        HWAccount.login(settings)
        // login only starts LoginActivity, so the test builds that activity from the started
        // intent.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        answerSignIn(login, signIn = true)
        assertTrue(HWAccount.isSignedIn(app))
        assertEquals("Local user", login.findViewById<TextView>(R.id.tv_nickname).text.toString())
        // The signed-in account shows the nickname Local user and has no email, so the email row
        // is hidden.
        assertEquals(View.GONE, login.findViewById<View>(R.id.email_layout).visibility)

        login.findViewById<View>(R.id.tv_logout).performClick()
        // Logout asks for confirmation in a dialog. Its OK button signs out and finishes the page.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        idle()
        assertFalse(HWAccount.isSignedIn(app))
        assertNull(HWAccount.getAccount(app))
        assertTrue(login.isFinishing)
    }

    @Test
    fun h2_envDetailsAndOwnedPurchasesReachTheBillingManager() {
        val entry = IapBilling.SkuEntry(2, "vip_year")
        idle()
        // Cleared after the first idle so that only the results caused by setSkuInfos are counted.
        results.clear()
        BillingManager.setSkuInfos(arrayListOf(entry))
        idle()
        assertTrue(BillingManager.isReady())
        val detail = entry.skuDetail!!
        // The P1Y period of the product gives the unit year and 365 days.
        assertEquals("year", detail.getPeriodUnit())
        assertEquals(365, detail.subPeriodDays)
        assertEquals("$0.99", detail.monthlyPrice)
        // Three results are expected, one per query that setSkuInfos starts, in this order.
        assertEquals(listOf("aibs_fkdkfkdf", "agsd_dfkkekf", "agp_dkfkkef"), results.map { it.first })
        assertFalse(BillingManager.hasPurchaseInfos())
    }

    @Test
    fun h3_buyRunsThroughHelperActivityToAnUnsuccessfulResult() {
        val activity = plainActivity()
        // buy goes through HelperActivity, which starts the cashier intent for a result.
        BaseBillingLayout(activity).buy("vip_year", 2)
        idle()
        val helper = Robolectric.buildActivity(HelperActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val cashier = shadowOf(helper).nextStartedActivityForResult
        assertEquals(IapClient.ACTION_CASHIER, cashier.intent.action)
        // A canceled cashier result finishes the helper and reports ORDER_STATE_CANCEL under
        // KEY_BUY_ITEM, with no purchase recorded.
        shadowOf(helper).receiveResult(cashier.intent, Activity.RESULT_CANCELED, Intent())
        idle()
        assertTrue(helper.isFinishing)
        val result = results.first { it.first == IapBilling.KEY_BUY_ITEM }.second
        assertEquals(OrderStatusCode.ORDER_STATE_CANCEL, (result.getOrNull() as PurchaseResultInfo).returnCode)
        assertFalse(BillingManager.hasPurchaseInfos())
    }

    @Test
    fun h4_billingScreenAsksForSignInFirstAndClosesWithout() {
        val activity = plainActivity()
        // The billing layout id is set before start. The billing screen first asks for sign-in.
        BillingManager.BillingParams().apply { billingLayoutId = R.layout.layout_progress }.start(activity)
        val controller = Robolectric.buildActivity(BillingActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val billing = controller.get()
        // Backing out of sign-in shows the no-login toast and finishes the billing screen.
        answerSignIn(billing, signIn = false)
        assertEquals(app.getString(R.string.hw_account_toast_no_login), ShadowToast.getTextOfLatestToast())
        assertTrue(billing.isFinishing)
        controller.destroy()
    }

    @Test
    fun h5_redeemAcceptsAndStoresASixteenHexCodeAndRefusesOthers() {
        val caller = plainActivity()
        RedeemActivity.startSelf(caller)
        val redeem = Robolectric.buildActivity(RedeemActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        answerSignIn(redeem, signIn = true)
        assertEquals("Local user", redeem.findViewById<TextView>(R.id.tv_user_name).text.toString())
        val code = redeem.findViewById<EditText>(R.id.edit_redeem_code)
        // The code has 16 hex characters but contains upper-case letters. It is refused: the error
        // shows and nothing is stored.
        code.setText("0A1B2Cd30e4f5a6b")
        redeem.findViewById<View>(R.id.tv_redeem).performClick()
        assertEquals(View.VISIBLE, redeem.findViewById<View>(R.id.tv_error).visibility)
        assertEquals("", RedeemCodeStore.getRedeemCode())

        // The same code in lower case is accepted and stored with a validity of 30 days.
        code.setText("0a1b2cd30e4f5a6b")
        redeem.findViewById<View>(R.id.tv_redeem).performClick()
        assertEquals("0a1b2cd30e4f5a6b", RedeemCodeStore.getRedeemCode())
        assertEquals("30", RedeemCodeStore.getRedeemCodeValidDay())
        val expiry = Prefs.getInstance().getLong("key_redeem_time_wasdz", 0)
        // The expiry is stored as now plus 30 days. Dividing the difference by 86,400,000 ms gives
        // days, with a tolerance of 0.01.
        assertEquals(30.0, (expiry - System.currentTimeMillis()) / 86_400_000.0, 0.01)
        assertEquals(app.getString(R.string.hw_redeem_code_got_tip, "30"), redeem.findViewById<TextView>(R.id.tv_gif_got).text.toString())
    }

    @Test
    fun h6_iapServiceRunsInTheForegroundWithItsNotification() {
        // start sends the service intent, Robolectric records it, and buildService creates the
        // service from it.
        HWIAPService.start(app)
        val started = shadowOf(app).nextStartedService
        assertEquals(HWIAPService::class.java.name, started.component?.className)
        val service = Robolectric.buildService(HWIAPService::class.java, started).create().get()
        // The foreground notification id is the hash code of the string hw_iap_s.
        assertEquals("hw_iap_s".hashCode(), shadowOf(service).lastForegroundNotificationId)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        HWIAPService.stop(app)
        assertEquals(HWIAPService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun h7_eventsReachHuaweiAnalytics() {
        // Events logged through StatisticsReporter reach this enabled Huawei platform, recorded as
        // name{key=value}.
        Analytics.addPlatform(app, HwPlatform(Analytics.Platform.Config(false).apply { setEnabled(true) }))
        StatisticsReporter.logEvent("scan_done", "type", "qr")
        assertTrue(HiAnalytics.getInstance(app).events.contains("scan_done{type=qr}"))
    }

    @Test
    fun h8_appIdOaidAndUpdateCheckAnswer() {
        assertEquals("YOUR_APP_ID", HuaweiAppHelper.getAppId())
        var told: String? = null
        // The callback must have run before getOaid returns, since told is checked straight after.
        // onError rethrows, so any error fails the test.
        val oaid = HuaweiAppHelper.getOaid(app, object : HuaweiAppHelper.OaidCallback {
            override fun onSuccess(oaid: String, isLimitAdTrackingEnabled: Boolean) { told = oaid }
            override fun onError(e: Exception) = throw e
        })
        assertNotNull(oaid)
        assertEquals(oaid, told)

        // The Splash2Activity is built before the check. Publishing version 2 makes checkAppUpdate
        // show an alert, and publish(null) in finally clears it for later tests.
        Robolectric.buildActivity(Splash2Activity::class.java).setup()
        AppUpdateClient.publish(ApkUpgradeInfo(2, "2.0"))
        try {
            HuaweiAppHelper.checkAppUpdate()
        } finally {
            AppUpdateClient.publish(null)
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun h9_installReferrerIsReadParsedAndReported() {
        // This class does not extend LoopbackTest, so the test starts its own server on the fixed
        // port and stops it in finally.
        val server = LoopbackServer(LoopbackServer.PORT).start()
        try {
            // Sets the referrer text that the client will return.
            InstallReferrerClient.recordInstall("utm_source=ads_net&clickid=c1", 1000, 2000)
            val delivered = CountDownLatch(1)
            var params: Map<String, String>? = null
            val referrer = HuaweiInstallReferrer.getFactory().create(app)
            referrer.initialize(app, object : TrackingApi.TrackingListener {
                override fun deliver(url: String, parameters: Map<String, String>?, delayed: Boolean) {
                    params = parameters
                    delivered.countDown()
                }
                override val result: Pair<Int, String?> get() = Pair(0, "organic")
            })
            // initialize reads the referrer and delivers its query parameters to the listener. The
            // listener's result always answers 0 and organic.
            assertTrue(delivered.await(10, TimeUnit.SECONDS))
            assertEquals("c1", params!!["clickid"])
            // request maps the referrer's utm_source to the pair 99 and ads_net.
            assertEquals(Pair(99, "ads_net"), referrer.request("", params, null))
            val end = System.currentTimeMillis() + 10_000
            // Polls for up to 10 seconds for the single id 2 report, which carries the raw
            // referrer.
            while (server.reports.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
            assertTrue(server.reports.single().startsWith("2 "))
            assertTrue(server.reports.single().contains("utm_source=ads_net&clickid=c1"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun h10_hwBaseActivityWorksAroundAContext() {
        val activity = HWBaseActivity.newInstance()
        activity.startActivity(Intent(app, RedeemActivity::class.java))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(RedeemActivity::class.java.name, started.component?.className)
        // The start goes through the application, and the started intent is expected to carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertNotNull(activity.window.decorView)
        assertNotNull(activity.getSystemService(Context.CONNECTIVITY_SERVICE))
    }

    @Test
    fun r1_storeErrorsReachListenersAndNotSignedInIsResolvedFirst() {
        // Status 60050 carries a resolution intent. The environment check fails with it, and
        // lastResult becomes false.
        IapClient.failWith(IapApiException(Status(60050, "not signed in", Intent("store.sign_in"))))
        IapBilling.checkEnvReady(app)
        idle()
        assertTrue(results.last().second.isFailure)
        assertEquals(false, IapBilling.lastResult)

        val activity = plainActivity()
        BaseBillingLayout(activity).buy("vip_year", 2)
        idle()
        val helper = Robolectric.buildActivity(HelperActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val fix = shadowOf(helper).nextStartedActivityForResult
        // While that failure is in place, the buy starts the resolution intent of the status
        // instead of the cashier.
        assertEquals("store.sign_in", fix.intent.action)
        // The injected failure is cleared so that the environment check after resolution succeeds.
        IapClient.failWith(null)
        // returnCode 0 marks the resolution as successful, and the environment check then reports
        // true.
        shadowOf(helper).receiveResult(fix.intent, Activity.RESULT_OK, Intent().putExtra("returnCode", 0))
        idle()
        assertEquals(true, results.last { it.first == IapBilling.KEY_ENV_READY }.second.getOrNull())
        assertEquals(true, IapBilling.lastResult)

        results.clear()
        // A product that is not registered gives exactly one result, a failure under KEY_BUY_ITEM.
        BaseBillingLayout(activity).buy("unknown", 2)
        idle()
        assertEquals(IapBilling.KEY_BUY_ITEM, results.single().first)
        assertTrue(results.single().second.isFailure)
    }

    @Test
    fun r2_helperActivityFinishesWithoutAStoredStatus() {
        // Nothing is stored under this status key, so the helper has no status and finishes at
        // once.
        val intent = Intent(app, HelperActivity::class.java).putExtra("IAP_STATUS_KEY", "status:0")
        assertTrue(Robolectric.buildActivity(HelperActivity::class.java, intent).setup().get().isFinishing)
        assertTrue(Robolectric.buildActivity(HelperActivity::class.java).setup().get().isFinishing) // no status key
    }

    @Test
    fun r3_debugGuardThrowsWhenNoInstallReferrerWasCreated() {
        // The counter is saved and restored in finally so the process state is left as it was
        // found. With the counter at 0 the check throws.
        val count = HuaweiInstallReferrer.getCounter()
        HuaweiInstallReferrer.setCounter(0)
        try {
            assertThrows(RuntimeException::class.java) { InstallReferrerCheck.run() }
        } finally {
            HuaweiInstallReferrer.setCounter(count)
        }
    }

    @Test
    fun z1_onlyValidOwnedPurchasesOnEveryPageSubscribe() {
        BillingManager.setSkuInfos(arrayListOf(IapBilling.SkuEntry(2, "vip_year")))
        // With a page size of 1, each owned purchase sits on its own page, so every page has to be
        // read.
        IapClient.setPageSize(1)
        // A subscription marked not valid is filtered out, which leaves an empty list.
        IapClient.addOwnedPurchase(2, """{"productId":"vip_month","subIsvalid":false}""", "s0")
        IapBilling.queryOwnedPurchases(app, 2)
        idle()
        assertEquals(emptyList<Any>(), results.last().second.getOrNull())
        assertFalse(BillingManager.hasPurchaseInfos())

        // Both valid purchases are kept, including vip_week, which was never given to setSkuInfos.
        // The yearly one makes hasYearlyPurchase true.
        IapClient.addOwnedPurchase(2, """{"productId":"vip_year","subIsvalid":true}""", "s1")
        IapClient.addOwnedPurchase(2, """{"productId":"vip_week","subIsvalid":true}""", "s2")
        IapBilling.queryOwnedPurchases(app, 2)
        idle()
        @Suppress("UNCHECKED_CAST")
        val owned = results.last().second.getOrNull() as List<IapBilling.Purchase>
        assertEquals(listOf("vip_year", "vip_week"), owned.map { it.sku })
        assertTrue(BillingManager.hasPurchaseInfos())
        assertTrue(BillingManager.hasYearlyPurchase())
    }
}
