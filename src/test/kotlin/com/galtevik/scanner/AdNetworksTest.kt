/*
 * Robolectric tests that drive the app's ad loaders and record each listener callback as a string
 * in events, then compare the whole sequence, so order matters. load goes through the priority
 * config and the AdLoader chain for a unit; loaded drives one adapter directly. Both clear events
 * first, wait for the first answer and then idle the main looper so that posted callbacks such as
 * "show" are recorded too. Units must be published on HwAds, Vungle or AppLovinSdk before a load
 * for it to fill. Published and withdrawn units persist across tests, so tests withdraw what they
 * need to be absent.
 */
package com.galtevik.scanner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.ads.sdk.mediation.mopub.MoPubAdapterRegistry
import com.ads.sdk.mediation.vungle.VungleSdkManager
import com.ads.config.ActivityRouter
import com.ads.config.AdConfigProvider
import com.ads.config.AdLoadListener
import com.ads.config.AdRequest
import com.ads.config.NativeAdActivity
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdSizeProvider
import com.ads.config.loader.base.NativeAdContent
import com.ads.config.loader.base.OguryCapable
import com.ads.config.loader.base.ShowGuard
import com.ads.config.sdk.platform.interstitial.ModelessInterstitialAd
import com.ads.interstitial.AdSettings
import com.ads.sdk.mediation.base.applovin.AdSdkInitializer
import com.adsdk.core.ad.platform.huawei.HuaweiAdFactory
import com.amazon.device.ads.AmazonModelessInterstitialAdActivity
import com.android.absbase.ui.activity.FunAdInterstitial
import com.applovin.sdk.AppLovinSdk
import com.dorbetor.sdk.config.ConfigManager
import com.huawei.hms.ads.HwAds
import com.mopub.common.MoPubBrowser
import com.mopub.mobileads.MoPubActivity
import com.mopub.mobileads.MraidActivity
import com.mopub.mobileads.MraidVideoPlayerActivity
import com.vungle.warren.Vungle
import com.vungle.warren.ui.VungleActivity
import com.vungle.warren.ui.VungleFlexViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.ads.config.loader.base.AdLoader as BaseAd

/** The ad networks' loaders on the SDK stand-ins, joined as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class AdNetworksTest : LoopbackTest() {
    /** The listener's calls, by their meaning (AdLoadListener's names differ from it). */
    private val events = ArrayList<String>()
    /**
     * Last loader reported through onClicked; a8 reads it after the close to check the loader's
     * state.
     */
    private var filled: BaseAd? = null
    /**
     * Each callback appends exactly one entry, so a test can assert the full ordered list of what
     * happened after its own events.clear().
     */
    private val recorder = object : AdLoadListener {
        // The cast to BaseAd throws ClassCastException if a factory that is not a loader reports
        // here, which fails the test.
        override fun onClicked(obj: AdFactory) { events += "fill ${obj.adType}"; filled = obj as BaseAd }
        override fun onError(err: String) { events += "error $err" }
        override fun onImpression(obj: AdFactory) { events += "show" }
        override fun onShown(obj: AdFactory) { events += "click" }
        override fun onLoaded(obj: AdFactory) { events += "close" }
        // The type is written as given, so an empty type yields "reward  0" with two spaces, as a9
        // expects after the Vungle close.
        override fun onStatusChanged(type: String, status: Int) { events += "reward $type $status" }
    }

    /** The app's providers, as its ad setup lists them. */
    private val appProviders get() = com.galtevik.scanner.ad.AdManager.adConfig.factories

    /** Loads the unit with the bundled priorities (or the server's) through the load-and-open helper. */
    private fun load(unit: String, priority: String? = null): Activity {
        // Without a priority the bundled R.raw.ad_priority is used offline; with one, the JSON is
        // served under "priority" and the provider fetches it from host.
        if (priority == null) AdConfigProvider.init(false, null, "qr", "hw", R.raw.ad_priority, null)
        else { server.put("priority", priority); AdConfigProvider.init(true, host, "qr", "hw", R.raw.ad_priority, null) }
        // Loading before the unit's priorities exist would find no networks, so this blocks until
        // the iterator has at least one entry.
        waitFor("priorities of $unit") { AdConfigProvider.iteratorFor(unit)?.hasNext() == true }
        // The request uses the same provider list as the app's ad setup, so network names in the
        // priorities resolve to the app's providers.
        AdRequest.factories = appProviders
        events.clear()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loader = com.ads.config.AdLoader.create(activity)
        loader.loadAd(loader.createRequest(unit, "home"), recorder)
        // Only fill or error ends the wait; "show" may come later on the main looper, which the
        // idle below runs.
        waitFor("$unit answered") { events.any { it.startsWith("fill") || it.startsWith("error") } }
        shadowOf(app.mainLooper).idle()
        return activity
    }

    /** The native-ad screen that a filled banner or native unit was routed to. */
    private fun routed(activity: Activity) =
        Robolectric.buildActivity(NativeAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup()

    /**
     * Bypasses the priority chain and loads one adapter by its unit id. Any first event ends the
     * wait, so an error return is caught too.
     */
    private fun <T : BaseAd> loaded(ad: T, unitId: String): T {
        events.clear()
        ad.setCallback(recorder)
        ad.load(unitId)
        waitFor("$unitId answered") { events.isNotEmpty() }
        shadowOf(app.mainLooper).idle()
        return ad
    }

    @Test
    fun a8_huaweiInterstitialRewardedBannerAndNativeFillShowClickCloseAndReward() {
        // Publishing hw_interstitial lets ad1's chain fill from Huawei with type 161; fill and
        // show come together for an interstitial.
        HwAds.publish("hw_interstitial")
        load("ad1")
        assertEquals(listOf("fill 161", "show"), events)
        val interstitial = filled!!
        HwAds.userClick()
        HwAds.userClose()
        assertEquals(listOf("fill 161", "show", "click", "close"), events)
        // State 6 is the value the loader holds once closed, the same value a11 and a14 check.
        assertEquals("closing releases the shown ad", 6, interstitial.state)

        // Extra arguments are key/value pairs; reward coins and amount 5 come back as "reward
        // coins 5" before the close.
        HwAds.publish("hw_reward", "reward", "coins", "amount", "5")
        load("ad4")
        HwAds.userClose()
        assertEquals(listOf("fill 163", "show", "reward coins 5", "close"), events)

        HwAds.publish("hw_banner")
        // A filled banner is routed to NativeAdActivity, which puts the ad view as the first child
        // of ad_container.
        val banner = routed(load("ad3")).get()
        banner.findViewById<ViewGroup>(R.id.ad_container).getChildAt(0).performClick()
        assertEquals(listOf("fill 160", "show", "click"), events)

        // The native fields published here are shown on the routed screen, so ad_title shows "Scan
        // faster".
        HwAds.publish("hw_native", "title", "Scan faster", "description", "Pro", "cta", "Install", "rating", "4.5")
        val native = routed(load("ad2")).get()
        assertEquals("Scan faster", native.findViewById<TextView>(R.id.ad_title).text.toString())
        native.findViewById<View>(R.id.ad_action).performClick()
        assertEquals(listOf("fill 162", "show", "click"), events)
    }

    @Test
    fun a9_vungleInitThenInterstitialAfterAHuaweiNoFillAndBannerNativeFlex() {
        // Vungle must be initialised with the placement id before its units are published or
        // loaded; the wait below holds until init completes.
        VungleSdkManager.platform.placementId = "vungle-app"
        VungleSdkManager.initialize(VungleSdkManager.platform.placementId)
        waitFor("Vungle init") { VungleSdkManager.isInitialized() }
        listOf("vungle_interstitial", "vungle_banner", "vungle_native", "vungle_flex").forEach { Vungle.publish(it) }

        // Withdrawing the Huawei unit makes ad1's first network answer no fill, so the chain moves
        // on to Vungle, type 61.
        HwAds.withdraw("hw_interstitial")
        load("ad1")
        assertEquals("the Huawei no-fill falls through to Vungle", listOf("fill 61", "show"), events)
        // The close reports a reward with empty type and status 0, then a click, then the close,
        // in that order.
        Vungle.userClose(true, true)
        assertEquals(listOf("fill 61", "show", "reward  0", "click", "close"), events)

        // Pairs of adapter type and unit id; each is loaded directly and must report fill and show
        // once its view is registered.
        for ((type, unit) in listOf(60 to "vungle_banner", 62 to "vungle_native")) {
            val ad = loaded(VungleSdkManager.platform.createAdapter(type, app, null)!!, unit)
            val view = (ad as AdSizeProvider).getAdView()!!
            // The ad view is placed in a FrameLayout and registered with that parent before the
            // events are checked.
            ad.registerView(FrameLayout(app).apply { addView(view) }, view, null, null)
            assertEquals(listOf("fill $type", "show"), events)
        }
        // The flex adapter, type 63, shows only when ShowGuard.onReady is called after the load.
        val flex = loaded(VungleSdkManager.platform.createAdapter(63, app, null)!!, "vungle_flex")
        (flex as ShowGuard).onReady()
        assertEquals(listOf("fill 63", "show"), events)
    }

    @Test
    fun a10_appLovinBannerAndNativeWithTheirAssets() {
        // AppLovin adapters read the SDK key from placementId, so it is set before creating
        // adapters.
        AdSdkInitializer.platform.placementId = "applovin-key"
        // Pairs for title, call to action, rating and image; both the banner and the native ad
        // below read them.
        AppLovinSdk.publish("title", "QR Pro", "cta", "Get", "rating", "4.5", "image", "https://img.example/1.png")
        val banner = loaded(AdSdkInitializer.platform.createAdapter(40, app, null)!!, "zone1")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The banner's view is attached to a live screen before it is clicked.
        activity.setContentView((banner as AdSizeProvider).getAdView())
        shadowOf(app.mainLooper).idle()
        banner.getAdView()!!.performClick()
        assertEquals(listOf("fill 40", "show", "click"), events)

        val native = loaded(AdSdkInitializer.platform.createAdapter(42, app, null)!!, "zone2")
        // The native content exposes the published values: title "QR Pro", call to action "Get"
        // and the image URL.
        assertEquals(listOf("QR Pro", "Get", "https://img.example/1.png"),
            (native as NativeAdContent).run { listOf(title, callToAction, mainImageUrl) })
        assertEquals(4.5f, native.rating)
        val button = TextView(app)
        // The button is passed as the clickable view, so clicking it must report a click.
        native.registerView(FrameLayout(app), null, listOf(button), null)
        button.performClick()
        assertEquals(listOf("fill 42", "show", "click"), events)

        // Publishing with no pairs leaves nothing to fill, and the next load reports errorCode204.
        AppLovinSdk.publish()
        loaded(AdSdkInitializer.platform.createAdapter(40, app, null)!!, "zone1")
        assertEquals(listOf("error errorCode204"), events)
    }

    @Test
    fun a11_funAdInterstitialShowsItsPageWithinItsConfigRules() {
        // One rule with switch 1, country "us", count 1 and a page URL, served under "strategy"
        // for the FunAd config id.
        server.put("strategy", """{"${AdSettings.CONFIG_ID}":{"rules":[[{"switch":1,"sc":"us","count":1,"url":"https://fun.example/ad"}]]}}""")
        ConfigManager.instance.init(true, host, "qr", "hw", 1, "scanner", AdSettings.CONFIG_ID)
        ConfigManager.instance.fetchConfig(AdSettings.CONFIG_ID, true)
        // The switch turns true once the fetched config is applied; loading before that would not
        // use the rule.
        waitFor("FunAd config") { AdSettings.getSwitch().getValue() }
        val ad = loaded(AdSettings.platform.createAdapter(131, app, null)!!, "fun1")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The router returns true and starts FunAdInterstitial for the loaded ad.
        assertTrue(ActivityRouter.Builder().start(activity, ad))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FunAdInterstitial::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(FunAdInterstitial::class.java, intent).setup()
        // The page shows the URL from the rule.
        assertEquals("https://fun.example/ad", page.get().getUrl())
        // Destroying the page reports the close and moves the ad to state 6.
        page.destroy()
        assertEquals(listOf("fill 131", "show", "close"), events)
        assertEquals(6, ad.state)

        // one show a day: the next load is refused by the config's count
        loaded(AdSettings.platform.createAdapter(131, app, null)!!, "fun2")
        // The count applies across units, so fun2 is refused even though it differs from fun1.
        assertEquals(listOf("error unsupport: count"), events)
    }

    @Test
    fun a12_networksWithoutLoadingCodeFailWithTheirOwnMessageAndTheChainFallsThrough() {
        HwAds.withdraw("hw_interstitial")
        // Five networks in descending priority, 9 down to 1; the first four lack loading code, and
        // Huawei comes last with its unit withdrawn.
        val priority = """{"ad12":[{"name":"70","uid":"c","priority":9},{"name":"93","uid":"o","priority":8},
            {"name":"30","uid":"m","priority":7},{"name":"101","uid":"i","priority":6},{"name":"161","uid":"hw_interstitial","priority":1}]}"""
        load("ad12", priority)
        // The chain's failures come back as one error joining each network's message, in priority
        // order, each followed by "|".
        assertEquals(listOf("error AdColony not support...|Ogury not support...|MoPub not support...|IronSource not support...|error code: 3|"), events)
        HwAds.publish("hw_interstitial")
        // With the Huawei unit published, the same priority list reaches Huawei after the four
        // failures and fills with 161.
        load("ad12", priority)
        assertEquals("fill 161", events[0])
        // If two providers shared a network name, the set would be smaller than the list and the
        // assertion would fail.
        assertEquals("each network's app key has its own key", appProviders.size, appProviders.map { it.networkName }.toSet().size)
    }

    @Test
    fun a13_providersRecogniseTheirSdkActivities() {
        // Each of the four MoPub screens counts as that network's own activity.
        for (activity in listOf(MoPubActivity(), MraidActivity(), MoPubBrowser(), MraidVideoPlayerActivity())) {
            assertTrue(MoPubAdapterRegistry.platform.isSdkActivity(activity))
        }
        assertTrue(VungleSdkManager.platform.isSdkActivity(VungleActivity()))
        assertTrue(VungleSdkManager.platform.isSdkActivity(VungleFlexViewActivity()))
        assertTrue(AdSettings.platform.isSdkActivity(FunAdInterstitial()))
        // No provider claims a plain Activity or null.
        assertTrue(appProviders.none { it.isSdkActivity(Activity()) || it.isSdkActivity(null) })
        AdRequest.factories = appProviders
        // The show checker refuses to show an ad while a network's own screen is on top.
        assertFalse("no ad over a network's own screen", AdRequest.getShowChecker().canShow(VungleActivity()))
    }

    @Test
    fun a14_amazonModelessInterstitialShowsTheAdViewAndClosesOnItsButton() {
        HwAds.publish("hw_banner")
        // A Huawei banner, type 160, loaded directly, is the view wrapped by the modeless
        // interstitial.
        val banner = loaded(HuaweiAdFactory.platform.createAdapter(160, app, null)!!, "hw_banner")
        AmazonModelessInterstitialAdActivity.show(ModelessInterstitialAd(banner))
        val controller = Robolectric.buildActivity(AmazonModelessInterstitialAdActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The recreated screen must hold the same ad view instance, as checked below.
        val screen = controller.recreate().get() // a rotation moves the ad view to the new screen
        val container = screen.findViewById<ViewGroup>(R.id.ad_container)
        assertEquals((banner as AdSizeProvider).getAdView(), container.getChildAt(0))
        screen.findViewById<View>(R.id.ad_close_button).performClick()
        assertTrue(screen.isFinishing)
        // Closing removes the ad view from the container as well as finishing the screen.
        assertEquals(0, container.childCount)
        assertEquals("closing destroys the ad", 6, banner.state)
    }

    @Test
    fun showBeforeLoadShowsNothingAndANoFillReachesTheListener() {
        // Four adapters are created and never loaded, to show that a show request before a load
        // has no effect.
        val ads = listOf(HuaweiAdFactory.platform.createAdapter(161, app, null)!!, HuaweiAdFactory.platform.createAdapter(163, app, null)!!,
            VungleSdkManager.platform.createAdapter(61, app, null)!!, AdSettings.platform.createAdapter(131, app, null)!!)
        for (ad in ads) {
            ad.setCallback(recorder)
            // Each adapter is ready through ShowGuard or OguryCapable; an adapter with neither
            // would throw ClassCastException here.
            if (ad is ShowGuard) ad.onReady() else (ad as OguryCapable).onReady()
        }
        shadowOf(app.mainLooper).idle()
        // Neither a callback nor a started activity may follow a show request on an unloaded ad.
        assertTrue(events.isEmpty())
        assertNull(shadowOf(app).nextStartedActivity)
        // With hw_reward withdrawn, a direct load reports Huawei's no-fill message, "error code:
        // 3", as an error.
        HwAds.withdraw("hw_reward")
        loaded(HuaweiAdFactory.platform.createAdapter(163, app, null)!!, "hw_reward")
        assertEquals(listOf("error error code: 3"), events)
    }
}
