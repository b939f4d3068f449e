/*
 * Checks the HTTP layer, rule-set parsing and the config loaders against the loopback server.
 * server.put stores a named body that is served under /config/. Posts to /report/<id> are recorded
 * in server.reports as the id, a space and the body, and strategy posts are recorded as JSON in
 * server.strategyRequests. Answers are awaited with waitFor or a latch. Several tests call
 * server.stop() partway through to show that a stored copy serves later reads. Targeting by
 * country and by user type reads the telephony shadow and AppSettings, which the test sets up
 * first.
 */
package com.galtevik.scanner

import android.content.Context
import android.telephony.TelephonyManager
import com.android.absbase.service.JobAssignmentService
import com.app.net.ErrorMsg
import com.app.net.GsonRequest
import com.app.net.HttpRequest
import com.app.net.Payload
import com.app.net.ResultCallback
import com.dorbetor.rules.FrequencyConfigParser
import com.dorbetor.rules.LanguageConfigParser
import com.dorbetor.rules.PopupConfigParser
import com.dorbetor.rules.RuleSet
import com.dorbetor.rules.SwitchConfigParser
import com.dorbetor.rules.SwitchRuleSet
import com.dorbetor.sdk.config.ConfigManager
import com.galtevik.scanner.stubs.LoopbackServer
import com.oblara.core.attribution.AppSettings
import com.online.config.ConfigLoader
import com.online.config.RemoteConfigLoader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The network requests, rule sets and config loaders against the loopback config server. */
@RunWith(RobolectricTestRunner::class)
class ConfigNetworkTest : LoopbackTest() {
    @Test
    fun n1_httpRequestSendsFormJsonAndGet() {
        // The three requests share one callback. The latch counts down on failure as well as on
        // success, so await ends either way within its 10-second limit.
        val answers = mutableListOf<String>()
        val latch = CountDownLatch(3)
        val callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) = latch.countDown()
            override fun onResponse(call: Call, response: Response) {
                answers.add("${response.code()} ${response.body()!!.string()}")
                latch.countDown()
            }
        }
        // Stores hi under the name hello, which is then served at /config/hello.
        server.put("hello", "hi")
        // addParams sends a form-encoded body, recorded as a=1&b=x, and the report endpoint
        // answers {"code":0}.
        HttpRequest().setMethod("POST").setUrl("$host/report/7").addParams(mapOf("a" to 1, "b" to "x")).enqueue(callback)
        // setBody sends the raw JSON bytes as they are, together with an extra header.
        HttpRequest().setMethod("POST").setUrl("$host/report/8").setBody("{\"k\":1}".toByteArray())
            .addHeader("X-Test", "1").enqueue(callback)
        // No method is set for this request, and it reads back the stored hi.
        HttpRequest().setUrl("$host/config/hello").enqueue(callback)
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        // containsAll is used because the asynchronous answers can arrive in any order.
        assertTrue(answers.containsAll(listOf("200 {\"code\":0}", "200 hi")))
        assertTrue(server.reports.containsAll(listOf("7 a=1&b=x", "8 {\"k\":1}")))
        try {
            // A null url is expected to be refused with IllegalStateException when enqueue is
            // called.
            HttpRequest().setUrl(null).enqueue(callback)
            throw AssertionError("no url must be refused")
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * The -1 default differs from the server's code of 0, so a 0 in the check below shows the
     * field was parsed.
     */
    class Code(val code: Int = -1)

    @Test
    fun n2_typedRequestParsesAnswerOrReportsConnectionError() {
        var payload: Payload<Code>? = null
        var error: ErrorMsg? = null
        val callback = object : ResultCallback<Code> {
            override fun onSuccess(p: Payload<Code>) { payload = p }
            override fun onError(e: ErrorMsg?) { error = e }
        }
        GsonRequest("$host/report/3", Code::class.java).setCallback(callback).send()
        waitFor("typed answer") { payload != null }
        assertEquals(0, payload!!.data!!.code)
        /**
         * With the server stopped the connection fails, and the callback is expected to receive an
         * ErrorMsg of type 2.
         */
        server.stop()
        GsonRequest("$host/report/3", Code::class.java).setCallback(callback).send()
        waitFor("connection error") { error != null }
        assertEquals(2, error!!.type)
    }

    @Test
    fun n3_ruleSetsTargetCountryVersionAndUserType() {
        // The SIM country GB is what the zc conditions in the rules below are matched against.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("gb")
        // In the first rule the defaults give count 3 and interval 30. zc GB matches and turns the
        // switch on. ~GB is not applied, so count stays 3. sv 2-5 is not applied, so interval
        // stays 30, while sv 1 sets the tag. utype 0 does not match this user type, so count is
        // not 7.
        val rules = """{"rules":[
            [{"switch":0,"interval":30,"count":3,"style":"1, 2,x","entrance":"home, scan","crange":10},
             {"zc":"GB","switch":1},{"zc":"~GB","count":9},{"sv":"2-5","interval":99},{"sv":"1","tag":"v1"},{"utype":0,"count":7}],
            [{"zc":"US,FR","switch":1}]]}"""
        val popup = RuleSet.createFromString(1, rules, PopupConfigParser::class.java)!!
        val first = popup.firstRule as PopupConfigParser.PopupConfig
        assertTrue(first.isSwitchOn)
        assertEquals(3, first.count)
        // The popup interval is given in minutes: 30 becomes 1,800,000 ms.
        assertEquals(30 * 60_000L, first.intervalMs)
        assertEquals("v1", first.tag)
        // The entrance string is split on commas and each entry is trimmed.
        assertEquals(listOf("home", "scan"), first.entrances!!.toList())
        assertEquals(5, first.resolveCtype(4))
        assertEquals(2, first.resolveCtype(11))
        // the second rule's only entry is for other countries: it matches nothing
        assertFalse((popup.rules!![1] as PopupConfigParser.PopupConfig).isSwitchOn)

        // The frequency interval is kept in seconds, unlike the popup interval, which is in
        // minutes.
        val frequency = RuleSet.createFromString(2, """{"rules":[[{"interval":5,"maxCount":2}]]}""", FrequencyConfigParser::class.java)!!
        assertEquals(5L, (frequency.firstRule as FrequencyConfigParser.FrequencyConfig).intervalSec)
        val switch = RuleSet.createFromString(3, """{"rules":[[{"ar":0}]]}""", SwitchConfigParser::class.java)
        // ar 0 reads as autoReload false.
        assertFalse((switch!!.firstRule as SwitchConfigParser.SwitchConfig).autoReload)
        val language = RuleSet.createFromString(4, """{"rules":[[{"en":{"ok":"OK"},"de":{"ok":"Gut"}}]]}""", LanguageConfigParser::class.java)!!
        assertEquals("Gut", (language.firstRule as LanguageConfigParser.LanguageConfig).getText("de", "ok"))
        // The title is trimmed before it is returned.
        val switchRules = RuleSet.createFromString(5, """{"rules":[[{"switch":1,"title":" Hi "}]]}""", SwitchRuleSet::class.java)!!
        assertEquals("Hi", switchRules.firstRule!!.config!!.getTitle())
        // Text that is not JSON gives null instead of an exception.
        assertNull(RuleSet.createFromString(6, "not json", SwitchRuleSet::class.java))

        // each set is reported once a day to the report server
        waitFor("rule reports") { server.reports.count { it.startsWith("5 ") } >= 5 }
        // Reports with id 5 carry the strategy id and the SIM country in upper case.
        val report = JSONObject(server.reports.first { it.startsWith("5 ") }.substring(2))
        assertEquals(1, report.getInt("strategyId"))
        assertEquals("GB", report.getString("country"))
        val reports = server.reports.size
        // The same set is created again on the same day and must send no new report. The 200 ms
        // sleep gives any report time to arrive before the count is compared.
        RuleSet.createFromString(1, rules, PopupConfigParser::class.java)
        Thread.sleep(200)
        assertEquals(reports, server.reports.size)
    }

    @Test
    fun n3_userTypeTargetsBuyUsers() {
        val rules = """{"rules":[[{"count":1},{"utype":0,"count":2},{"utype":1,"count":3}]]}"""
        // The set is rebuilt on every call, so each call reads the current AppSettings state.
        fun count() = (RuleSet.createFromString(9, rules, PopupConfigParser::class.java)!!.firstRule as PopupConfigParser.PopupConfig).count
        // Before any attribution the utype 1 entry applies and count is 3. Once a buy attribution
        // is set, the utype 0 entry applies instead and count is 2.
        assertEquals(3, count())
        AppSettings.instance.setAttribution("googleadwords_int", 2, "ko")
        assertEquals(2, count())
    }

    @Test
    fun n4_configManagerFetchesCachesNotifiesAndRefreshes() {
        // One answer body holds the rules for both strategy ids, 30 and 300.
        server.put("strategy", """{"30":{"rules":[[{"ar":1,"fcp":1}]]},"300":{"rules":[[{"interval":7}]]}}""")
        val manager = ConfigManager.instance
        var changed = 0
        manager.init(true, host, "qr", "android", 1, "scanner", 30, 300)
        manager.registerListener(30, object : ConfigManager.ConfigChangeListener {
            override fun onConfigChanged() { changed++ }
        })
        // (the app's own start registered ids 10 and 100 already; a test id has its listener)
        // the first read finds nothing stored and fetches
        assertNull(manager.getConfig(30, SwitchConfigParser::class.java))
        // The fetch runs in the background, and the registered listener is called once the fetched
        // config has been stored.
        waitFor("config 30") { changed > 0 }
        assertNotNull(manager.getConfig(30, SwitchConfigParser::class.java))
        // Asked for with the frequency parser, the data stored for id 30 gives null.
        assertNull(manager.getConfig(30, FrequencyConfigParser::class.java))
        // Each strategy request is recorded as its JSON params, and productType carries the qr
        // that was passed to init.
        val params = server.strategyRequests.first()
        assertEquals("qr", params.getString("productType"))
        // the refresh task that init registered fetches every pending id again
        val before = server.strategyRequests.size
        // A fresh service pass runs the due tasks, including the config refresh.
        val service = org.robolectric.Robolectric.buildIntentService(JobAssignmentService::class.java).create()
        service.handleIntent()
        waitFor("refresh") { manager.getConfig(300, FrequencyConfigParser::class.java) != null }
        // The ids parameter is a comma-separated list of the ids being fetched.
        assertTrue(server.strategyRequests.drop(before).any { it.getString("ids").split(",").containsAll(listOf("30", "300")) })
        // answered from the stored copy when the server is gone
        server.stop()
        val frequency = manager.getConfig(300, FrequencyConfigParser::class.java)
        assertEquals(7L, (frequency as FrequencyConfigParser.FrequencyConfig).intervalSec)
    }

    @Test
    fun n5_configLoaderFetchesEncodedFileAndCachesIt() {
        // The value under 11 is not an object, so a request for ids 10 and 11 delivers only 10.
        server.put("rules", """{"10":{"rules":[[{"ar":1}]]},"x":{},"11":"no"}""")
        // The request is sent again on every poll until the listener receives a non-null result,
        // so the first deliveries may come before the fetch has finished.
        fun delivered(loader: ConfigLoader, vararg ids: Int): JSONObject {
            var result: JSONObject? = null
            waitFor("config delivery") {
                loader.deliver(ConfigLoader.ConfigRequest(object : ConfigLoader.ConfigListener {
                    override fun onSuccess(r: JSONObject?, lastRefreshTime: Long) { result = r }
                    override fun onError(code: ConfigLoader.ErrorCode?) {}
                }).setFunIds(*ids))
                result != null
            }
            return result!!
        }
        val url = "$host/config/rules?encoded=1"
        assertEquals(setOf("10"), delivered(ConfigLoader(0, url), 10, 11).keys().asSequence().toSet())
        // The loader is expected to have written its cache to the scsy file under filesDir.
        assertTrue(File(app.filesDir, "scsy").exists())
        // a new loader with the server gone reads the cached file
        server.stop()
        assertEquals(1, delivered(ConfigLoader(0, url), 10).getJSONObject("10").getJSONArray("rules").length())
    }

    /**
     * Records what the loader hands it. transformData stores the data and returns it unchanged,
     * and the listener keeps the update time or the error. requestUpdate in init starts loading as
     * soon as the loader is built, so the tests only wait on these fields.
     */
    private class Loader(url: String) : RemoteConfigLoader("test", url) {
        var data: String? = null
        var error: ConfigError? = null
        var updated = 0L

        init {
            setListener(object : RemoteListener {
                override fun onUpdated(time: Long) { updated = time }
                override fun onError(error: ConfigError?) { this@Loader.error = error }
            })
            requestUpdate()
        }

        override fun transformData(data: String, isWrite: Boolean): String? {
            this.data = data
            return data
        }

        override fun getDefaultData(): String? = "{\"default\":[]}"

        /**
         * These params are sent with the request, and installDay 3 is checked in the recorded
         * strategy request.
         */
        override fun getRequestParams(): Map<String, Any?>? = mapOf("productType" to "qr", "installDay" to 3)
    }

    @Test
    fun n6_remoteConfigPostsEncodedAndCaches() {
        server.put("priority", """{"unit":[{"name":"1"}]}""")
        val loader = Loader("$host/api/strategy/ad/priority")
        waitFor("remote config") { loader.updated > 0 }
        assertEquals("""{"unit":[{"name":"1"}]}""", loader.data)
        assertEquals(3, server.strategyRequests.last().getInt("installDay"))
        // isNewerThan compares the stored update time with its argument, and one millisecond
        // earlier counts as older.
        assertTrue(loader.isNewerThan(loader.updated - 1))
        // the cache file (timestamp and data) is named from the url without a path separator
        assertTrue(app.filesDir.listFiles()!!.any { it.length() > 8 && !it.name.contains("/") })
        // a second loader with no server: the cache is read, then the request fails into its retry
        server.stop()
        val offline = Loader("$host/api/strategy/ad/priority")
        // The cached data is read while the request fails, so data matches the earlier answer and
        // error stays null.
        waitFor("cached data") { offline.data == """{"unit":[{"name":"1"}]}""" }
        assertEquals(null, offline.error)
    }
}
