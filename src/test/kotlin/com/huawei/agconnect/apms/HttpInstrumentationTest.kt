/*
 * Checks that HTTP calls made through the okhttp3, okhttp2 and HttpURLConnection instrumentation
 * wrappers each leave exactly one HttpEvent with the right URL, method, status, byte counts and
 * error flag. Each test starts a JDK HttpServer on a free loopback port whose single handler
 * answers /ok with 200 and the five bytes hello, and any other path with 404 and the six bytes
 * nope!!. EventSubmitter is the shared state: start drains it, and event() takes its contents and
 * demands a single event, so each call must be followed by its own event() before the next call.
 * Failures are produced by calling a port that was just released, so the connection is refused.
 */
package com.huawei.agconnect.apms

import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent
import com.huawei.agconnect.apms.instrument.HttpURLConnectionInstrumentation
import com.huawei.agconnect.apms.instrument.okhttp2.OkHttp2Instrumentation
import com.huawei.agconnect.apms.instrument.okhttp3.OkHttp3Instrumentation
import com.sun.net.httpserver.HttpServer
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** HTTP calls through the instrumentation report HttpEvents (loopback server). */
@RunWith(RobolectricTestRunner::class)
class HttpInstrumentationTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    private val client = OkHttpClient()

    @Before
    fun start() {
        // Port 0 lets the OS pick a free port and backlog 0 takes the system default, so tests do
        // not clash over a fixed port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.requestBody.readBytes()
            val found = exchange.requestURI.path == "/ok"
            val body = (if (found) "hello" else "nope!!").toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/plain")
            // The length given is the exact body size, 5 for hello and 6 for nope!!, which is the
            // received byte count the assertions expect.
            exchange.sendResponseHeaders(if (found) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The base URL is built from the port actually bound, since the server was asked for any
        // port.
        base = "http://127.0.0.1:${server.address.port}"
        // Drains events left by earlier tests or by server start-up so that the first event() sees
        // only this test's call.
        EventSubmitter.takeEvents()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * The socket is bound, its port read and then closed, so a connection to that port is expected
     * to be refused.
     */
    private fun closedPortUrl() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/x"

    /**
     * single() fails when a call reported no event or more than one, which is how one event per
     * call is enforced.
     */
    private fun event(): HttpEvent = EventSubmitter.takeEvents().single()

    private fun assertEvent(event: HttpEvent, url: String, method: String, status: Int, sent: Long, received: Long) {
        val data = event.data
        // Comparing all five values in one list reports every mismatch at once, and the expected
        // URL has no query string, so the recorded URL is expected to drop it.
        assertEquals(listOf(url, method, status, sent, received),
            listOf(data.url, data.httpMethod, data.statusCode, data.bytesSent, data.bytesReceived))
        assertTrue(data.duration >= 0)
        // The error flag must match the status: 400 or above is an error, so the 404 cases count
        // as errors and the 200 ones do not.
        assertEquals(status >= 400, event.isError)
    }

    @Test
    fun c2_okhttp3ExecuteAndEnqueueReportOneEventEach() {
        // The query ?secret=1 is sent, yet the event below is checked against $base/ok, and the
        // body abc gives 3 bytes sent.
        val post = Request.Builder().url("$base/ok?secret=1").post(RequestBody.create(MediaType.parse("text/plain"), "abc")).build()
        assertEquals("hello", OkHttp3Instrumentation.newCall(client, post).execute().body()!!.string())
        val ok = event()
        assertEvent(ok, "$base/ok", "POST", 200, 3, 5)
        assertTrue(ok.data.contentType, ok.data.contentType.startsWith("text/plain"))

        val done = CountDownLatch(1)
        var code = 0
        // enqueue answers on an OkHttp worker thread, so the latch holds the test until a callback
        // runs or 10 s pass.
        OkHttp3Instrumentation.newCall(client, Request.Builder().url("$base/missing").build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = done.countDown()
            override fun onResponse(call: Call, response: Response) {
                code = response.code()
                done.countDown()
            }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(404, code)
        assertEvent(event(), "$base/missing", "GET", 404, 0, 6)

        val url = closedPortUrl()
        // A refused connection must still report an event, with status 0 and an error message
        // naming ConnectException.
        assertThrows(IOException::class.java) { OkHttp3Instrumentation.newCall(client, Request.Builder().url(url).build()).execute() }
        val failed = event()
        assertTrue(failed.isError)
        assertEquals(0, failed.data.statusCode)
        assertTrue(failed.data.errorMessage, failed.data.errorMessage.contains("ConnectException"))
    }

    @Test
    fun c2_okhttp2AndHttpURLConnectionReportOneEventEach() {
        // okhttp2 runs against the same server: 404 with 6 bytes received, 200 with 5, then a
        // refused port marked as an error.
        val client2 = com.squareup.okhttp.OkHttpClient()
        val response = OkHttp2Instrumentation.execute(client2, com.squareup.okhttp.Request.Builder().url("$base/gone").build())
        assertEquals("nope!!", response.body().string())
        assertEvent(event(), "$base/gone", "GET", 404, 0, 6)
        assertEquals("hello", OkHttp2Instrumentation.execute(client2, com.squareup.okhttp.Request.Builder().url("$base/ok").build()).body().string())
        assertEvent(event(), "$base/ok", "GET", 200, 0, 5)
        assertThrows(IOException::class.java) {
            OkHttp2Instrumentation.execute(client2, com.squareup.okhttp.Request.Builder().url(closedPortUrl()).build())
        }
        assertTrue(event().isError)

        // For HttpURLConnection the event comes from getResponseCode, so reading the code alone
        // must report the exchange.
        assertEquals(200, HttpURLConnectionInstrumentation.getResponseCode(URL("$base/ok").openConnection() as HttpURLConnection))
        assertEvent(event(), "$base/ok", "GET", 200, 0, 5)
        assertThrows(IOException::class.java) {
            HttpURLConnectionInstrumentation.getResponseCode(URL(closedPortUrl()).openConnection() as HttpURLConnection)
        }
        val failed = event()
        assertTrue(failed.isError)
        assertFalse(failed.data.errorMessage.isEmpty())
    }
}
