/*
 * Calls the shared base library directly, with no loopback server. It covers resource lookup with
 * fallbacks, string, JSON and crypto helpers, gated debug logging, preconditions, notch handling,
 * the job service and its alarm, time broadcasts, analytics fan-out and device info. setUp fetches
 * the Robolectric Application and passes it to AppContext.init before every test, ahead of any
 * helper call. Several tests change process-wide singletons, such as the DebugLogger switch and
 * the Analytics debug flag, and set them back to off before they return.
 */
package com.galtevik.scanner

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.view.WindowManager
import com.analytics.core.Analytics
import com.analytics.platform.primary.PrimaryPlatform
import com.android.absbase.AppContext
import com.android.absbase.receiver.TimeChangedReceiver
import com.android.absbase.service.JobAssignmentService
import com.android.absbase.utils.DebugFlags
import com.android.absbase.utils.Preconditions
import com.android.absbase.utils.Prefs
import com.android.absbase.utils.ResourceHelper
import com.android.absbase.utils.aesDecrypt
import com.android.absbase.utils.aesEncrypt
import com.android.absbase.utils.getBySiameseKeys
import com.android.absbase.utils.joinPath
import com.android.absbase.utils.optStringArray
import com.android.absbase.utils.parseIntOrDefault
import com.android.absbase.utils.splitTrimmed
import com.android.absbase.utils.toBase64
import com.android.absbase.utils.toMD5Bytes
import com.android.absbase.utils.toMap
import com.android.displaycutout.NotchHelper
import com.app.report.Reporter
import com.milevio.StatisticsReporter
import com.velraria.DebugLogger
import com.velraria.DeviceInfo
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo

/** The base library, through its own calls. */
@RunWith(RobolectricTestRunner::class)
class BaseLibraryTest {
    /**
     * Set afresh in setUp for every test.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
    }

    @Test
    fun b1_resourceHelperReadsResourcesAndFallsBack() {
        // Framework resources resolve through ResourceHelper. OK is the default-locale text of the
        // standard ok string.
        assertEquals("OK", ResourceHelper.getString(android.R.string.ok))
        assertEquals(Color.BLACK, ResourceHelper.getColor(android.R.color.black))
        assertNotNull(ResourceHelper.getDrawable(R.mipmap.ic_launcher))
        // a missing resource gives the fallback instead of an exception
        assertEquals("", ResourceHelper.getString(0x7f7f7f7f))
        // Only the colour lookup takes an explicit fallback. A missing string falls back to an
        // empty string and a missing drawable to null.
        assertEquals(Color.RED, ResourceHelper.getColor(0x7f7f7f7f, Color.RED))
        assertEquals(null, ResourceHelper.getDrawable(0x7f7f7f7f))
    }

    @Test
    fun b2_dataHelpers() {
        // Splits on commas and trims each piece, so spaces on either side of a comma are removed.
        assertArrayEquals(arrayOf("US", "GB", "FR"), " US, GB ,FR ".splitTrimmed())
        // optStringArray reads a comma-separated string value and splits and trims it the same
        // way.
        assertArrayEquals(arrayOf("a", "b"), JSONObject("{\"k\":\"a, b\"}").optStringArray("k"))
        // The trailing slash of the base and the leading slash of the path collapse into a single
        // slash.
        assertEquals("http://h:1/api/x", joinPath("http://h:1/", "/api/x"))
        // Surrounding whitespace is trimmed before parsing, and text that cannot be parsed gives
        // the default.
        assertEquals(7, " 7 ".parseIntOrDefault(-1))
        assertEquals(-1, "x".parseIntOrDefault(-1))
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                "abc".toByteArray().toMD5Bytes()!!.joinToString("") { "%02x".format(it) })
        assertEquals("YWJj", "abc".toByteArray().toBase64())
        // A 16-byte key, which is the AES-128 key length. The encrypt and decrypt round trip must
        // give back the plaintext.
        val key = "0123456789abcdef".toByteArray()
        assertEquals("secret", String("secret".toByteArray().aesEncrypt(key).aesDecrypt(key)))
        val json = JSONObject("{\"a\":{\"b\":[1,{\"c\":2}]}}")
        // toMap turns nested objects into maps and arrays into lists, so a.b becomes a list with
        // two elements.
        assertEquals(2, ((json.toMap()["a"] as Map<*, *>)["b"] as List<*>).size)
        // getBySiameseKeys walks slash-separated keys. A missing step gives null, unless a default
        // lambda supplies a value.
        assertEquals(null, json.getBySiameseKeys("a/x"))
        assertEquals("d", json.getBySiameseKeys("a/x/y", default = { "d" }))
    }

    @Test
    fun b3_debugLoggerIsGatedAndTaggedWithReporter() {
        // The test build is not debuggable, so the output below depends on the setEnabled switch.
        assertFalse(DebugFlags.isDebuggable())
        DebugLogger.setEnabled(false)
        DebugLogger.logError("hidden", null)
        DebugLogger.setEnabled(true)
        // Error logs are written under the Reporter class name as their tag, and ShadowLog
        // captures them there.
        DebugLogger.logError("shown", IllegalStateException())
        // Turned off again so that later tests start with logging off.
        DebugLogger.setEnabled(false)
        val logs = ShadowLog.getLogsForTag(Reporter::class.java.name).map { it.msg }
        // (the reports the app's start sends log under the same tag)
        assertTrue(logs.contains("shown"))
        assertFalse(logs.contains("hidden"))
    }

    @Test
    fun b4_preconditions() {
        Preconditions.checkNotNull(Any())
        // NonNullChecker reports instead of throwing: it returns true for a value and false for
        // null.
        assertTrue(Preconditions.NonNullChecker.check(Any()))
        assertFalse("a null is logged, not thrown", Preconditions.NonNullChecker.check(null))
        // The message passed in becomes the message of the NullPointerException.
        assertEquals("scan result", assertThrows(NullPointerException::class.java) {
            Preconditions.checkNotNullWithMessage(null, "scan result")
        }.message)
        var failure: Throwable? = null
        // The check runs on a worker thread, and its exception is kept in failure and checked
        // after join. An exception left uncaught in another thread would not fail the test.
        val thread = Thread {
            try {
                Preconditions.checkMainThread("not main")
            } catch (e: Throwable) {
                failure = e
            }
        }
        thread.start()
        thread.join()
        assertTrue(failure is IllegalStateException)
        assertEquals("not main", failure!!.message)
    }

    @Test
    fun b5_notchModeSetsShortEdgesAndReadsNoCutout() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With a notch flagged as detected, applyNotchMode sets the short-edges cutout mode on the
        // window.
        NotchHelper.setNotchDetected(true)
        NotchHelper.applyNotchMode(activity.window, activity)
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.window.attributes.layoutInDisplayCutoutMode)
        // Work posted by applyNotchMode runs when the looper is idled. With no cutout on the
        // Robolectric display, the flag goes back to false and the height is 0.
        shadowOf(activity.mainLooper).idle()
        assertFalse(NotchHelper.isNotchDetected())
        assertEquals(0, NotchHelper.getNotchHeight())
    }

    @Test
    fun b6_jobServiceRunsDueTasksAndArmsItsAlarm() {
        val ran = mutableListOf<String>()
        // Builds a task whose readiness is fixed and whose execute records its name. Both tasks
        // have a 60-second interval.
        fun task(name: String, ready: Boolean) = object : JobAssignmentService.JobTask {
            override fun isReady() = ready
            override fun execute() { ran.add(name) }
            override fun getIntervalMillis() = 60_000L
        }
        JobAssignmentService.addListener(task("due", true))
        JobAssignmentService.addListener(task("waiting", false))
        val intent = Intent(app, JobAssignmentService::class.java)
        val service = Robolectric.buildIntentService(JobAssignmentService::class.java, intent).create()
        // handleIntent runs one pass synchronously. Only ready tasks execute, the run time is
        // stored in Prefs, and an alarm is set for the next pass.
        service.handleIntent()
        assertEquals(listOf("due"), ran)
        assertTrue(Prefs.getInstance().getLong("LAST_ASSIGNMENT_RUN_TIME", 0L) > 0L)
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm
        assertNotNull(alarm)
        // within the interval nothing runs again
        service.handleIntent()
        assertEquals(listOf("due"), ran)
        // the alarm's broadcast reaches the manifest receiver, which restarts the service
        alarm!!.operation!!.send()
        // The broadcast from the alarm's PendingIntent is delivered when the main looper is idled.
        shadowOf(app.mainLooper).idle()
        assertEquals(JobAssignmentService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun b7_timeChangeReachesListener() {
        var changes = 0
        TimeChangedReceiver().register(object : TimeChangedReceiver.TimeChangeListener {
            override fun onTimeChanged() { changes++ }
        })
        // Both the time change action and the date change action reach the listener, so two
        // broadcasts give two callbacks.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        app.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        shadowOf(app.mainLooper).idle()
        assertEquals(2, changes)
    }

    @Test
    fun b9_statisticsEventsReachEnabledPlatforms() {
        // Config(false) followed by setEnabled(true) gives an enabled platform. The second
        // platform never calls setEnabled and is expected to receive nothing.
        val config = Analytics.Platform.Config(false).apply { setEnabled(true) }
        val platform = PrimaryPlatform(config)
        val disabled = PrimaryPlatform(Analytics.Platform.Config(false))
        Analytics.addPlatform(app, platform)
        Analytics.addPlatform(app, disabled)
        Analytics.setDebug(false)
        // The arguments after the event name are read as key and value pairs. The pairs ("", x)
        // and (k2, "") are dropped for an empty part, and the unpaired odd is ignored outside
        // debug, so only k=v remains.
        StatisticsReporter.logEvent("scan", "k", "v", "", "x", "k2", "", "odd")
        // The subtype is joined to the event name with an underscore.
        StatisticsReporter.instance.logEventWithSubtype("ad", "show")
        // The list form applies the same pairing rules as the vararg form.
        StatisticsReporter.logEventList("scans", listOf("k", "v", "odd"))
        assertEquals(listOf("scan{k=v}", "ad_show", "scans{k=v}"), platform.events.takeLast(3))
        assertTrue(disabled.events.isEmpty())
        // In debug mode an odd number of attribute arguments throws. The finally block switches
        // debug off so the flag does not carry into later tests.
        Analytics.setDebug(true)
        try {
            StatisticsReporter.logEvent("scan", "k")
            throw AssertionError("an odd attribute count must throw in debug")
        } catch (e: RuntimeException) {
            assertEquals("statisics attributes size %2 != 0", e.message)
        } finally {
            Analytics.setDebug(false)
        }
    }

    @Test
    fun b10_deviceInfo() {
        // The settings and connectivity shadows supply the android id and an active Wi-Fi network
        // for collectDeviceInfo to read.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(wifi)
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        val info = DeviceInfo.collectDeviceInfo(app)
        assertEquals("a1b2", info["aid"])
        assertEquals("WIFI", info["network_type"])
        // sp is expected to be two numbers joined by x.
        assertTrue((info["sp"] as String).matches(Regex("\\d+x\\d+")))
        assertEquals("1.0", DeviceInfo.getAppVersionName(app))
    }
}
