package com.galtevik.scanner

import android.app.Application
import com.android.absbase.AppContext
import com.dorbetor.sdk.config.ConfigManager
import com.galtevik.scanner.function.billing.BillingManager
import com.galtevik.scanner.stubs.LoopbackServer
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Tests that run the app's code against the loopback servers, started and stopped around each test. */
abstract class LoopbackTest {
    protected lateinit var app: Application
    protected lateinit var server: LoopbackServer
    protected val host = "http://127.0.0.1:${LoopbackServer.PORT}"

    @Before
    fun startServer() {
        app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        server = LoopbackServer(LoopbackServer.PORT).start()
    }

    @After
    fun stopServer() = server.stop()

    /** Waits up to 10 s for background work, running the main looper meanwhile. */
    protected fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(app.mainLooper).idle()
            Thread.sleep(20)
        }
    }

    private val billingA = """{"id":"billing_a","sku":"%s","switch":%d,"style":%d,"bby":1,"sss":3,"ssi":%d,"sswd":0,"sswc":1,"ssmcid":%d}"""

    /** The strategy server answers this billing rule (id 10); the app fetches it as its refresh does. */
    protected fun serve(sku: String, switch: Int = 1, style: Int = 1, ssi: Int = 10, ssmcid: Int = 1) {
        server.put("strategy", """{"10": {"rules": [[${billingA.format(sku, switch, style, ssi, ssmcid)}]]}}""")
        ConfigManager.instance.fetchConfigs(true, 10)
        // the switch is applied after the sku is saved, on the fetch's thread
        waitFor("billing rule $sku") { ScannerPrefs.lastCode == sku && BillingManager.isBillingEnabled == (switch == 1) }
    }
}
