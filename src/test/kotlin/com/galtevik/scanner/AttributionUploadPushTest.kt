/*
 * Drives attribution, object upload and push delivery against the loopback server that this class
 * gets from LoopbackTest, and reads back what that server recorded in server.reports and
 * server.objects. Network-side effects are awaited with waitFor, which polls a condition. Work
 * posted to the main looper, such as local broadcasts and notifications, is run by idling the
 * looper before each check. The Kochava test depends on the process-wide AppSettings and
 * UtmTracker state that an attribution callback writes, and it checks that state after each
 * callback.
 */
package com.galtevik.scanner

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.oss.UploadListener
import com.dorbetor.sdk.UtmTracker
import com.galtevik.scanner.stubs.LocalPushProxy
import com.galtevik.scanner.stubs.LoopbackServer
import com.kochava.base.Tracker
import com.melvirex.broadcast.PushManager
import com.oblara.core.attribution.AppSettings
import com.oblara.core.attribution.TrackingApi
import com.oblara.core.attribution.appsflyer.NoOpTracker
import com.oblara.core.attribution.kochava.KochavaTracker
import com.obvivia.ByteUploadTask
import com.obvivia.OssUploader
import com.obvivia.UploadTask
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Attribution, its report and upload, object upload, push messages. */
@RunWith(RobolectricTestRunner::class)
class AttributionUploadPushTest : LoopbackTest() {
    @Test
    fun t1_trackingApiParsesReferrersAndHasNoAdIdWithoutPlayServices() {
        // parseQuery splits on & and then on =. A key with no value maps to an empty string and an
        // empty pair is dropped. Only the text between the first and second = is kept, so c=2=3
        // yields c to 2.
        assertEquals(mapOf("a" to "1", "b" to "", "c" to "2"), TrackingApi.parseQuery("a=1&b&&c=2=3"))
        // The whole query is URL-decoded before it is split, so %3D acts as the separator and %20
        // becomes a space.
        assertEquals(mapOf("utm_source" to "x y"), TrackingApi.parseQuery("utm_source%3Dx%20y"))
        assertEquals(emptyMap<String, String>(), TrackingApi.parseQuery(null))
        // Without Play Services in the Robolectric runtime, the first element of the pair, the ad
        // id, is expected to be null.
        val adId = TrackingApi.fetchAdId(app)
        assertNull(adId.first)
        assertEquals("af", NoOpTracker.networkName)
    }

    @Test
    fun t2_kochavaAttributionSetsBuyUserReportsAndUploads() {
        var utmChanges = 0
        UtmTracker.addListener(object : UtmTracker.Listener {
            override fun onUtmChanged() { utmChanges++ }
        })
        // The guid given here is the one the uploaded attribution object must carry, as checked
        // further down.
        KochavaTracker.initialize(app, "guid-1")
        // A managed attribution whose timestamp is given as 2. The report below expects 2000, so
        // seconds are turned into milliseconds.
        Tracker.updateAttribution("""{"attribution":"true","network_id":"12","network":"Google Ads","campaign":"c1","site":"s9","timestamp":2}""")
        assertTrue(AppSettings.instance.isBuyUser())
        // The network name maps to a buyer source value, and the same value is pushed to
        // UtmTracker, which fires its listener.
        assertEquals("googleadwords_int", AppSettings.getSettings().getBuyerSource())
        assertEquals("googleadwords_int", UtmTracker.currentSource())
        assertTrue(utmChanges > 0)
        // fun_referrer events may be logged in between, so the check takes the last event that is
        // not one of them.
        assertEquals("fun_attribution", Tracker.events.last { it.name != "fun_referrer" }.name)
        // Each report is recorded as its id, a space and then the body. Id 2 is the attribution
        // report, and substring(2) removes the "2 " prefix.
        waitFor("attribution report") { server.reports.any { it.startsWith("2 ") } }
        val report = JSONObject(server.reports.first { it.startsWith("2 ") }.substring(2))
        assertEquals("ko", report.getString("thirdpary"))
        assertEquals("s9", report.getString("campaignInfo"))
        assertEquals(2000L, report.getLong("timestamp"))
        waitFor("attribution upload") { server.objects.isNotEmpty() }
        val (key, bytes) = server.objects.entries.first()
        // Uploaded object keys carry the scanner-uploads/ prefix and include the network tag ko as
        // one path segment.
        assertTrue(key, key.startsWith("scanner-uploads/") && key.contains("/ko/"))
        assertEquals("guid-1", JSONObject(String(bytes)).getString("guid"))
        // an unmanaged attribution is organic: no buy user
        Tracker.updateAttribution("""{"attribution":"false"}""")
        assertFalse(AppSettings.get().isBuyUser())
        assertEquals("Organic", AppSettings.get().getBuyUserSource())
    }

    @Test
    fun t3_uploadStoresBytesAndReportsFailure() {
        val events = mutableListOf<String>()
        val listener = object : UploadListener {
            override fun onStart(task: UploadTask) { events.add("start") }
            override fun onEnd(task: UploadTask) { events.add("end") }
            override fun onSuccess(task: UploadTask) { events.add("success") }
            override fun onFailure(task: UploadTask, resultException: Exception?, uploadException: Exception?) { events.add("failure") }
            override fun onProgress(task: UploadTask, currentSize: Long, totalSize: Long) {}
        }
        // The task key a/b.json is stored on the server under the scanner-uploads/ prefix.
        OssUploader.submit(ByteUploadTask("a/b.json", "t1", listener).apply { setBytes("{}".toByteArray()) })
        waitFor("upload") { events.contains("end") }
        // The listener calls come in the order start, outcome, end. Waiting for end therefore
        // covers both success and failure.
        assertEquals(listOf("start", "success", "end"), events)
        assertEquals("{}", String(server.objects["scanner-uploads/a/b.json"]!!))
        // no bytes: a failure without a request
        events.clear()
        // setBytes is never called here, so the task has nothing to send.
        OssUploader.submit(ByteUploadTask("a/c.json", "t2", listener))
        waitFor("failure") { events.contains("end") }
        assertEquals(listOf("start", "failure", "end"), events)
    }

    @Test
    fun t4_pushMessagesBroadcastOrNotify() {
        // deliver returns how many handlers accepted the message: 1 for a typed chat message and 0
        // when the type is missing.
        val proxy = LocalPushProxy()
        PushManager.register(app, proxy)
        val received = mutableListOf<String?>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent.getStringExtra("body")) }
        }, IntentFilter("broadcast_action_push_message_type_chat"))
        assertEquals(1, proxy.deliver(mapOf("type" to "chat", "body" to " hello ")))
        // Local broadcasts are dispatched on the main looper, which is why it is idled here. The
        // body is expected to arrive with its spaces trimmed.
        shadowOf(app.mainLooper).idle()
        assertEquals(listOf("hello"), received)
        assertEquals(0, proxy.deliver(mapOf("body" to "no type")))
        // The shadow collects every notification that has been posted.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // an update to a version not newer than the installed one is not shown
        proxy.deliver(mapOf("type" to "update", "version" to "1", "title" to "New"))
        assertEquals(0, notifications.allNotifications.size)
        // Version 9 is newer than the installed 1.0 checked in b10. Exactly one notification
        // appears, and its content title is the message title.
        proxy.deliver(mapOf("type" to "update", "version" to "9", "title" to "New", "url" to "market://details?id=x"))
        assertEquals(1, notifications.allNotifications.size)
        assertEquals("New", shadowOf(notifications.allNotifications[0]).contentTitle)
    }
}
