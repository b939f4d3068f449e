/*
 * Runs the ad core under Robolectric against the strategy server of LoopbackTest: network
 * providers, priority configs, the loading chain, the cache, the frequency limiter, and the switch
 * and interstitial configs. FakeAd and FakeNative answer loads as a network SDK would, posting
 * their result to the main looper so it arrives after doLoad returns. waitFor polls until a
 * condition holds; priority() seeds the server, runs AdConfigProvider.init and waits for one unit
 * and type, and tests call it before anything that reads priorities.
 */
package com.galtevik.scanner

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.TextView
import com.ads.config.AdCacheManager
import com.ads.config.AdChain
import com.ads.config.AdConfigProvider
import com.ads.config.AdLoadListener
import com.ads.config.AdRequest
import com.ads.config.FrequencyLimiter
import com.ads.config.NativeAdActivity
import com.ads.config.PriorityConfig
import com.ads.config.RemoteAdPriorityConfig
import com.ads.config.core.admob.AdmobAdFactory
import com.ads.config.core.facebook.FacebookAdFactory
import com.ads.config.loader.base.AdFactory
import com.ads.config.loader.base.AdOptions
import com.ads.config.loader.base.AdSwitchChecker
import com.ads.config.loader.base.AdSwitchParser
import com.ads.config.loader.base.NativeAdRenderer
import com.ads.config.loader.base.ShowGuard
import com.ads.config.network.ironsource.IronSourceAdapterFactory
import com.ads.config.network.smaato.SmaatoAdapterFactory
import com.ads.interstitial.ConfigParser
import com.dorbetor.rules.RuleSet
import com.dorbetor.sdk.config.ConfigManager
import org.junit.Assert.assertArrayEquals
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
import com.ads.config.loader.base.AdLoader as BaseAd

/** The ad core against the loopback strategy server. */
@RunWith(RobolectricTestRunner::class)
class AdCoreTest : LoopbackTest() {

    /** A network answering like an SDK, later on the main thread: a fill, or none. */
    open class FakeAd(private val type: Int, private val fill: Boolean) : BaseAd(), ShowGuard {
        /**
         * Set by onReady; the load-and-open test polls it to know the interstitial was shown.
         */
        var shown = false
        override val adType: Int get() = type
        /**
         * fill chooses between onAdLoaded and an error naming the type, which the chain test reads
         * back in its joined message.
         */
        override fun doLoad() { Handler(Looper.getMainLooper()).post { if (fill) onAdLoaded(this) else onError("no fill $type") } }
        override fun destroyObject(loadedObject: Any?) {}
        /**
         * onReady both records the show and reports it through onShow; the cache test calls it to
         * mark a cached ad as shown.
         */
        override fun onReady() { shown = true; onShow() }
    }

    /**
     * Fills with an inner FakeAd and reports a fixed title and call to action, which the
     * load-and-open test expects in the started activity's extras and layout.
     */
    class FakeNative(type: Int) : BaseAd(), NativeAdRenderer {
        private val ad = FakeAd(type, true)
        override val adType: Int get() = ad.adType
        override val title: String get() = "Title"
        override val callToAction: String get() = "Install"
        override fun doLoad() { Handler(Looper.getMainLooper()).post { onAdLoaded(ad) } }
        override fun destroyObject(loadedObject: Any?) {}
    }

    /**
     * Hands out the given loaders by ad type; every group lists all of them, and an unmapped type
     * gives null.
     */
    class FakeProvider(private val loaders: Map<Int, BaseAd>) : AdFactory.AdProvider {
        override val networkName = "t"
        override var placementId: String? = null
        override fun isSdkActivity(activity: Activity?) = false
        override fun createOptions(): AdOptions? = null
        override fun createAdapter(adType: Int, context: Context, options: AdOptions?) = loaders[adType]
        override fun getAdTypes(group: Int) = loaders.keys.toTypedArray()
    }

    /** The server's priority answer, loaded through the config's public init (test mode). */
    private fun priority(json: String, unit: String, type: Int) {
        // Seeding before init puts the answer in place for the request that init makes.
        server.put("priority", json)
        AdConfigProvider.init(true, host, "qr", "hw", R.raw.ad_priority, null)
        // Waits for this unit and type rather than for any answer, so a test can name a type that
        // only the new answer holds.
        waitFor("priority of $unit") { AdConfigProvider.hasPriority(unit, type) }
    }

    @Test
    fun a1_providersBuildTheLoaderOfEachTypeAndListTheTypesOfEachGroup() {
        val providers = listOf(FacebookAdFactory.getProvider(), AdmobAdFactory.getProvider(),
            IronSourceAdapterFactory.factory, SmaatoAdapterFactory.factory)
        assertEquals(listOf("a1", "a2", "a10", "a11"), providers.map { it.networkName })
        // Each provider must build, for every type it lists in group 6, a loader that reports that
        // same type.
        for (provider in providers) for (type in provider.getAdTypes(6)!!) {
            assertEquals(type, provider.createAdapter(type, app, null)!!.adType)
        }
        // as written: AdMob's 22 builds the native loader of 23; unknown ids and groups give null
        assertEquals(23, AdmobAdFactory.getProvider().createAdapter(22, app, null)!!.adType)
        assertNull(FacebookAdFactory.getProvider().createAdapter(99, app, null))
        // Types come in the provider's own order, not sorted.
        assertArrayEquals(arrayOf(114, 111, 112), SmaatoAdapterFactory.factory.getAdTypes(3))
        // A group the provider does not serve gives null rather than an empty array.
        assertNull(IronSourceAdapterFactory.factory.getAdTypes(2))
        AdRequest.factories = providers.toTypedArray()
        assertTrue(AdRequest.getShowChecker().canShow(Robolectric.buildActivity(Activity::class.java).setup().get()))
    }

    @Test
    fun a2_priorityConfigFromBundledDefaultRemoteAnswerAndCache() {
        // The bundled file alone gives ad1 the types 161 then 61.
        val bundled = PriorityConfig().apply { setConfig(R.raw.ad_priority, null) }
        waitFor("bundled priorities") { bundled.hasPriority("ad1", 161) }
        assertEquals(listOf(161, 61), bundled.iteratorFor("ad1")!!.asSequence().map { it.numericName }.toList())

        // The answer is ordered by priority, highest first: a1 (8) comes before v1 (1).
        priority("""{"ad1":[{"name":"61","uid":"v1","priority":1},{"name":"20","uid":"a1","priority":8}]}""", "ad1", 20)
        assertEquals(listOf("a1", "v1"), AdConfigProvider.iteratorFor("ad1")!!.asSequence().map { it.uid }.toList())
        // The last request carried the product type, the package name as productNo and sdkVersion
        // 1.
        val params = server.strategyRequests.last()
        assertEquals("qr", params.getString("productType"))
        assertEquals(app.packageName, params.getString("productNo"))
        assertEquals(1, params.getInt("sdkVersion"))

        // without the server, a new loader answers from the cache file
        server.stop()
        // Built after the server stopped, this config can only know type 20 from the cached
        // answer; type 161 is absent, so the cache replaces the bundled list instead of merging
        // with it.
        val cached = RemoteAdPriorityConfig(host, "qr", "hw", R.raw.ad_priority, null)
        waitFor("cached priorities") { cached.hasPriority("ad1", 20) }
        assertFalse(cached.hasPriority("ad1", 161))
    }

    @Test
    fun a3_chainTriesNetworksInPriorityOrderFallsThroughAndStopsAtFirstFill() {
        // ad9 mixes failure causes in priority order: 20 and 13 have loaders that fail, 111 has an
        // empty uid, 77 has no registered loader; ad8 ranks 162, then 161, then 160.
        priority("""{"ad9":[{"name":"20","uid":"p1","priority":9},{"name":"111","uid":"","priority":7},
            {"name":"13","uid":"p2","priority":5},{"name":"77","uid":"x","priority":3}],
            "ad8":[{"name":"161","uid":"f1","priority":5},{"name":"162","uid":"f2","priority":9},{"name":"160","uid":"f3","priority":1}]}""", "ad9", 13)
        var error: String? = null
        val failing = AdChain("ad9").registerAll(listOf(AdmobAdFactory.getProvider().createAdapter(20, app, null),
            FacebookAdFactory.getProvider().createAdapter(13, app, null)))
        failing.listener = object : AdLoadListener { override fun onError(err: String) { error = err } }
        failing.start()
        // The error joins one message per network in priority order 20, 111, 13, 77, each followed
        // by "|".
        waitFor("every network failed") { error != null }
        assertEquals("admob not support...|type 111 unit id is null|facebook not support...|type 77 no register|", error)

        var filled: AdFactory? = null
        val last = FakeAd(160, true)
        // 162 (priority 9) goes first and fails, 161 (5) fills and ends the chain, so 160 (1) is
        // never loaded and stays in state 0.
        val chain = AdChain("ad8").registerAll(listOf(FakeAd(161, true), FakeAd(162, false), last))
        chain.listener = object : AdLoadListener { override fun onClicked(obj: AdFactory) { filled = obj } }
        chain.start()
        waitFor("fill") { filled != null }
        assertEquals(161, filled!!.adType)
        // getAd returns the very object the listener received.
        assertSame(filled, chain.getAd())
        assertEquals(0, last.state)
    }

    @Test
    fun a3r_aNewLoadEndsTheTimerOfTheLastOne() {
        // Synchronized because callbacks add to it while the test thread reads it.
        val errors = java.util.Collections.synchronizedList(ArrayList<String>())
        // doLoad does nothing, so only the timeout can end a load.
        val silent = object : FakeAd(163, true) { override fun doLoad() {} }.apply {
            timeout = 2000
            setCallback(object : AdLoadListener { override fun onError(err: String) { errors.add(err) } })
        }
        silent.load("s1")
        Thread.sleep(1000)
        // The second load starts 1000 ms into the first one's 2000 ms timeout and must end the
        // first timer.
        silent.load("s2")
        Thread.sleep(1500) // past the first load's timeout, before the second's
        shadowOf(app.mainLooper).idle() // where a timeout is handed on
        // At about 2500 ms the first timer would have fired and the second, due near 3000 ms, not
        // yet; an empty list means the first was ended.
        assertTrue(errors.toString(), errors.isEmpty())
        waitFor("timeout") { errors.isNotEmpty() }
        // Exactly one timeout, the second load's.
        assertEquals(listOf("timeout"), errors)
    }

    @Test
    fun a4_cacheHandsOutLoadedAdsAndDropsExpiredOrShownOnes() {
        val cache = AdCacheManager.getInstance()
        val ad = FakeAd(161, true).apply { load("u") }
        waitFor("fill") { ad.state == 3 }
        cache.put("u1", ad)
        assertSame(ad, cache.getAdObject("u1"))
        cache.remove("u1")
        assertTrue("a valid ad not yet shown is kept", cache.isCached("u1"))
        // After onReady marks the ad shown, isDone holds and remove drops it, leaving the ad in
        // state 6.
        ad.onReady()
        assertTrue(cache.isDone("u1"))
        cache.remove("u1")
        assertFalse(cache.isCached("u1"))
        assertEquals(6, ad.state)

        val expired = FakeAd(161, true).apply { load("v") }
        waitFor("fill") { expired.state == 3 }
        cache.put("u2", expired)
        // Destroying a cached ad makes the cache treat it as gone, both for isCached and for get.
        expired.destroy()
        assertFalse(cache.isCached("u2"))
        assertNull(cache["u2"])
        val replaced = FakeAd(161, true).apply { load("w") }
        waitFor("fill") { replaced.state == 3 }
        cache.put("u3", replaced)
        // Putting a second ad under the same key invalidates the one it replaces.
        cache.put("u3", FakeAd(162, true))
        assertFalse(replaced.isValid)
    }

    @Test
    fun a5_loadAndOpenShowsInterstitialsAndRoutesNativeAdsWithExtras() {
        // One answer carries both units, so waiting on ad7 with type 162 covers ad6 as well.
        priority("""{"ad6":[{"name":"161","uid":"i1","priority":5}],"ad7":[{"name":"162","uid":"n1","priority":5}]}""", "ad7", 162)
        val interstitial = FakeAd(161, true)
        val native = FakeNative(162)
        // Every AdLoader built after this gets the interstitial for 161 and the native loader for
        // 162.
        AdRequest.factories = arrayOf(FakeProvider(mapOf(161 to interstitial, 162 to native)))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loader = com.ads.config.AdLoader.create(activity)
        loader.loadAd(loader.createRequest("ad6", "home"))
        // Loading ad6 fills type 161 and shows it without any further call from the test.
        waitFor("interstitial shown") { interstitial.shown }

        val nativeLoader = com.ads.config.AdLoader.create(activity)
        nativeLoader.loadAd(nativeLoader.createRequest("ad7", "result"))
        // A native fill is not shown in place but opens NativeAdActivity, with the unit in key_1
        // and the call to action in bundle_key_6.
        waitFor("native routed") { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(NativeAdActivity::class.java.name, intent.component!!.className)
        assertEquals("ad7", intent.getStringExtra("key_1"))
        assertEquals("Install", intent.getStringExtra("bundle_key_6"))
        // The placement passed to createRequest reaches the native loader.
        assertEquals("result", native.placement)
        val screen = Robolectric.buildActivity(NativeAdActivity::class.java, intent).setup()
        assertEquals("Title", screen.get().findViewById<TextView>(R.id.ad_title).text.toString())
        screen.destroy()
        assertNull("closing releases the ad", AdCacheManager.getInstance()["ad7"])
    }

    @Test
    fun a6_frequencyLimitCountsShowsPerDay() {
        val limiter = FrequencyLimiter.getInstance()
        // Two shows under the same four-part key count 2, and the last show time is recent.
        limiter.recordShow(1, "161", "home", "t1")
        limiter.recordShow(1, "161", "home", "t1")
        assertEquals(2, limiter.getShowCount(1, "161", "home", "t1"))
        assertTrue(System.currentTimeMillis() - limiter.getLastShowTime(1, "161", "home", "t1") < 5_000)
        // a count left from an earlier day starts again with the first show of today
        val key = AdCacheManager.buildKey(1, "161", "home", "t2")
        // Writes the limiter's stored fields directly: a count of 7, last shown two days ago (2 ×
        // 86,400,000 ms).
        app.getSharedPreferences("SP_fnAR", 0).edit().putInt(key + "_count", 7)
            .putLong(key + "_showtime", System.currentTimeMillis() - 2 * 86_400_000L).commit()
        // The first show of today starts the count again at 1 instead of giving 8.
        limiter.recordShow(1, "161", "home", "t2")
        assertEquals(1, limiter.getShowCount(1, "161", "home", "t2"))
    }

    @Test
    fun a7_adSwitchAndFunAdInterstitialConfigs() {
        // The key "20, 21" sets both types, and the parse still succeeds with the non-numeric "x"
        // in it.
        val switches = RuleSet.createFromString(1, """{"rules":[[{"ads":{"20, 21":0,"160":1,"x":0}}]]}""", AdSwitchParser::class.java)!!.firstRule!!
        assertFalse(switches.isAdTypeEnabled(21))
        assertTrue(switches.isAdTypeEnabled(160))
        assertTrue("an unlisted type stays on", switches.isAdTypeEnabled(99))

        // the remote switch reaches the loaders: a switched-off type fails before it loads
        server.put("strategy", """{"${AdSwitchChecker.CONFIG_ID}":{"rules":[[{"ads":{"21":0}}]]}}""")
        // init registers the switch config id, and fetchConfig with force true asks the server for
        // it.
        ConfigManager.instance.init(true, host, "qr", "hw", 1, "scanner", AdSwitchChecker.CONFIG_ID)
        ConfigManager.instance.fetchConfig(AdSwitchChecker.CONFIG_ID, true)
        // Once the fetched rule turns 21 off, the type-21 loader from AdmobAdFactory must fail at
        // load with the switch message.
        waitFor("switch config") { !AdSwitchChecker.isTypeOn(21) }
        var error: String? = null
        AdmobAdFactory.getProvider().createAdapter(21, app, null)!!.apply {
            setCallback(object : AdLoadListener { override fun onError(err: String) { error = err } })
        }.load("p")
        assertEquals("config switch off", error)

        // With SIM country de, the DE entry adds delay 3 and count 9 to the first entry's values;
        // the FR entry does not apply.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("de")
        val config = RuleSet.createFromString(7, """{"rules":[[{"switch":1,"interval":2,"sc":"US, gb","nsc":"cn","ca":50,"url":"https://x","eb":1},
            {"zc":"DE","delay":3,"count":9},{"zc":"FR","count":1}]]}""", ConfigParser::class.java)!!.firstRule!!
        assertTrue(config.isSwitchOn && config.isEnabled && !config.isCommentEnabled)
        // Minutes become milliseconds: interval 2 gives 120,000 and delay 3 gives 180,000.
        assertEquals(listOf(120_000L, 180_000L), listOf(config.intervalMillis, config.delayMillis))
        assertEquals(9, config.count)
        // Country lists are split on commas, trimmed and lowercased: "US, gb" becomes us and gb.
        assertEquals(listOf("us", "gb"), config.countries.toList())
        assertEquals(listOf("cn"), config.excludedCountries.toList())
        assertEquals(50, config.cacheSize)
        // An empty entry gives the defaults: switch off, an interval of 5 minutes (300,000 ms) and
        // the country us.
        val defaults = RuleSet.createFromString(8, """{"rules":[[{}]]}""", ConfigParser::class.java)!!.firstRule!!
        assertFalse(defaults.isSwitchOn)
        assertEquals(300_000L, defaults.intervalMillis)
        assertEquals(listOf("us"), defaults.countries.toList())
    }
}
