/*
 * An activity that shows a purchase page in an in-app WebView, with close, previous, next, reload
 * and share buttons along with the page. onCreate reads intent extras that control the title bar,
 * the close button and back confirmation. setupWebView then loads the URL from the intent and
 * attaches the page and progress callbacks. Cookie syncing starts in onCreate and is stopped and
 * restarted with pause and resume. A back press first steps back through WebView history and, if
 * back confirmation is enabled, a second press within three seconds is needed to leave.
 */
package com.galtevik.scanner.function.item

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.android.absbase.browser.UrlHandler
import com.android.absbase.browser.WebViewUtils
import com.android.absbase.helper.log.ErrorLogger
import com.galtevik.scanner.R
import com.galtevik.scanner.ui.MainActivity2
import com.galtevik.scanner.ui.NoBarBaseActivity
import com.galtevik.scanner.ui.widget.ItemBuyWebView

open class ItemDetailsBuyActivity : NoBarBaseActivity(), View.OnClickListener {

    /**
     * Each view is looked up on first access, so none of these properties may be read before
     * setContentView has run in onCreate.
     */
    private val webView: ItemBuyWebView by lazy {
        findViewById<ItemBuyWebView>(R.id.webview)
    }

    private val progressBar: ProgressBar by lazy {
        findViewById<ProgressBar>(R.id.progress_bar)
    }

    private val closeBtn: ImageView by lazy {
        // The click listener is attached only when the property is first read; onCreate reads
        // every button when setting its visibility, and that is what routes taps to onClick.
        findViewById<ImageView>(R.id.close).apply {
            setOnClickListener(this@ItemDetailsBuyActivity)
        }
    }

    private val previousBtn: ImageView by lazy {
        findViewById<ImageView>(R.id.previous).apply {
            setOnClickListener(this@ItemDetailsBuyActivity)
        }
    }

    private val nextBtn: ImageView by lazy {
        findViewById<ImageView>(R.id.next).apply {
            setOnClickListener(this@ItemDetailsBuyActivity)
        }
    }

    private val reloadBtn: ImageView by lazy {
        findViewById<ImageView>(R.id.reload).apply {
            setOnClickListener(this@ItemDetailsBuyActivity)
        }
    }

    private val shareBtn: ImageView by lazy {
        findViewById<ImageView>(R.id.share).apply {
            setOnClickListener(this@ItemDetailsBuyActivity)
        }
    }

    private var backConfirm: Boolean = false

    /**
     * -1 means there has been no earlier back press, so the next one always starts a new
     * confirmation window.
     */
    private var lastBackPressTime: Long = -1L

    /**
     * Filled from the intent in setupWebView and used both to load the page and to build the share
     * text.
     */
    private var destinationUrl: String = ""

    private var destinationTitle: String = ""

    companion object {

        private const val EXTRA_SHOW_CLOSE = "showclose"

        private const val EXTRA_BACK_CONFIRM = "backconfirm"

        private const val EXTRA_TITLE = "Title"

        private const val EXTRA_URL = "URL"

        private const val EXTRA_SHOW_TITLE = "showtitle"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The result is set before anything else, so the caller receives RESULT_OK however this
        // activity ends.
        setResult(Activity.RESULT_OK)

        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_item_details_buy)

        if (intent.getBooleanExtra(EXTRA_SHOW_TITLE, false)) {
            actionBar?.show()
        } else {
            actionBar?.hide()
        }

        // The close button is shown unless the caller explicitly passes false.
        val showClose = intent.getBooleanExtra(EXTRA_SHOW_CLOSE, true)

        closeBtn.visibility = if (showClose) View.VISIBLE else View.GONE
        previousBtn.visibility = View.VISIBLE
        nextBtn.visibility = View.VISIBLE
        reloadBtn.visibility = View.VISIBLE
        shareBtn.visibility = View.VISIBLE

        // Passing the field's own value as the default keeps it false when the extra is absent.
        backConfirm = intent.getBooleanExtra(EXTRA_BACK_CONFIRM, backConfirm)

        setupWebView()
        startCookieSync()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView.requestFocus(View.FOCUS_DOWN)
        webView.settings.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true
            domStorageEnabled = true
            loadWithOverviewMode = true
        }

        destinationUrl = intent.getStringExtra(EXTRA_URL) ?: ""
        destinationTitle = intent.getStringExtra(EXTRA_TITLE) ?: ""
        webView.loadUrl(destinationUrl)
        webView.webViewClient = ItemBuyWebViewClient(this@ItemDetailsBuyActivity)

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Every progress update replaces the title, and the page title is restored only
                // when progress reaches 100.
                title = "Loading..."
                // The window progress scale runs to 10000, so a WebView value of 45 becomes 4500.
                setProgress(newProgress * 100)

                if (progressBar.visibility == View.GONE) {
                    progressBar.visibility = View.VISIBLE
                }

                progressBar.progress = newProgress

                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                    title = view.title
                }
            }
        }
    }

    /**
     * Holds the activity so that load errors can show its reload button.
     */
    class ItemBuyWebViewClient(private val activity: ItemDetailsBuyActivity) : WebViewClient() {

        companion object {

            private val TAG = ItemBuyWebViewClient::class.java.name

            private val schemeHandlers: List<UrlHandler.Action> = listOf(
                    UrlHandler.schemeAction(),
                    UrlHandler.aboutAction(),
                    UrlHandler.phoneAction(),
                    UrlHandler.browserAction(),
                    UrlHandler.inAppAction(),
                    UrlHandler.deepLinkAction()
            )
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }

        /**
         * The framework's default for the newer overload above forwards main-frame errors here, so
         * this logs and shows reload for those as well.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            ErrorLogger.log(TAG, "error: $description")
            activity.reloadBtn.visibility = View.VISIBLE
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Cancelling stops loading any page whose certificate fails verification.
            handler?.cancel()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }

    /**
     * Returns true only when a history step was taken; onBackPressed uses this to decide whether
     * the press is consumed.
     */
    private fun goBack() = if (webView.canGoBack()) {
        webView.goBack()
        true
    } else false

    private fun goForward() = if (webView.canGoForward()) {
        webView.goForward()
        true
    } else false

    private fun reloadPage() {
        webView.reload()
    }

    private fun shareUrl() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // Title and URL are joined with no separator, so a title "Lamp" runs straight into the URL
        // after the "AISCAN " prefix.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "AISCAN " + destinationTitle + destinationUrl)
        sendIntent.type = "text/plain"
        startActivity(sendIntent)
    }

    private fun startCookieSync() {
        // createInstance must come before getInstance; onPause and onResume depend on the instance
        // created here during onCreate.
        CookieSyncManager.createInstance(this@ItemDetailsBuyActivity)
        CookieSyncManager.getInstance().startSync()
    }

    override fun onPause() {
        super.onPause()
        CookieSyncManager.getInstance().stopSync()
        WebViewUtils.onPause(webView, isFinishing)
    }

    override fun onResume() {
        super.onResume()
        CookieSyncManager.getInstance().startSync()
        webView.onResume()
    }

    override fun finish() {
        // All views are detached from the window's decor view before the normal finish runs.
        val vg = window.decorView as ViewGroup
        vg.removeAllViews()
        super.finish()
    }

    override fun onBackPressed() {
        val handled = goBack()
        if (handled) return
        // When enabled, a second back press within 3 seconds is needed to leave
        if (backConfirm) {
            val curTime = System.currentTimeMillis()
            // Example: a press at 10000 ms is stored and shows the toast, and a press at 12000 ms
            // (2000 apart) falls through and exits. A second press at 14000 ms would instead be
            // 4000 apart, so it starts a new window.
            if (lastBackPressTime == -1L || curTime - lastBackPressTime > 3000) {
                lastBackPressTime = curTime
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show()
                return
            }
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after the superclass teardown, so it receives no further use
        // from this activity.
        webView.destroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close -> {
                // Close opens MainActivity2 with these arguments and then finishes this screen
                // instead of going back.
                MainActivity2.launch(this, false, -1)
                finish()
            }
            // The Boolean results are ignored here, so a tap does nothing when there is no history
            // in that direction.
            R.id.previous -> goBack()
            R.id.next -> goForward()
            R.id.reload -> reloadPage()
            R.id.share -> shareUrl()

        }
    }
}
