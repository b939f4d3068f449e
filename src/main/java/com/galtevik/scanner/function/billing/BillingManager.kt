/*
 * Chooses a remote billing configuration, applies it to the subscription products, and decides
 * whether a subscription prompt may be shown. Config-change callbacks feed onConfigChanged, which
 * picks one BillingConfig and sets the layout style, the enabled switch, the billing state and any
 * sku replacements. Billing results arrive through onResult and fill the purchase and
 * product-detail maps. refreshBillingStateValue then runs its gating checks against that config
 * and the stored prefs. Listeners are told through notifyListeners only when the enabled switch
 * actually flips.
 */
package com.galtevik.scanner.function.billing

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.android.absbase.AppContext
import com.android.absbase.utils.ProcessUtils
import com.cloud.config.AbTestManager
import com.cloud.config.ConfigSelector
import com.cloud.config.ValueResult
import com.dorbetor.sdk.config.ConfigManager
import com.dorbetor.sdk.config.ConfigManager.ConfigChangeListener as ConfigListener
import com.hw.analytics.AnalyticsManager
import com.hw.billing.IapBilling
import com.hw.billing.IapBilling.Purchase
import com.hw.billing.IapBilling.ResultListener
import com.hw.billing.IapBilling.SkuDetail
import com.hw.billing.IapBilling.SkuEntry
import com.hw.billing.BillingManager as PurchaseManager
import com.hw.billing.BillingManager.BillingParams
import com.mobfox.android.core.DLog
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.function.video.VideoPreloader
import com.galtevik.scanner.function.video.VideoResource
import com.milevio.StatisticsReporter
import java.util.Random
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * A single shared object that receives both config-change callbacks and billing result callbacks.
 */
object BillingManager : ConfigListener, ResultListener {
    /** Callers that reach the manager as an instance. */
    val instance: BillingManager get() = this

    private var remoteVideoUrl: String? = null
    private var remoteConfig: SingleBillingParser.SingleBillingConfig? = null

    private val singleBIllingInfoMap: MutableMap<String, SingleBillingParser.SingleBillingInfo> by lazy {
        LinkedHashMap<String, SingleBillingParser.SingleBillingInfo>()
    }
    private var billingConfig: BillingConfigParser.BillingConfig? = null
    private var productDetailList: List<SkuDetail>? = null
    /**
     * These two entries are shared with the purchase manager and are changed in place when a
     * config replaces their sku, so readers of these vals see the replaced sku.
     */
    val monthlyProduct = SkuEntry(2, "com.billing.month")
    val yearlyProduct = SkuEntry(2, "com.billing.year")
    private val subscriptionProducts = arrayListOf(monthlyProduct, yearlyProduct)
    var maskValue = "***"
        private set

    /**
     * isFreeMode is true only when this is 0. It starts at 1 and changes only when a config
     * supplies a bbyCount other than -1.
     */
    private var billingState = 1
    /**
     * Starts enabled unless the stored dismissal flag is set. A config can later turn it off
     * through setBillingEnabled.
     */
    private var billingEnabled: Boolean = !ScannerPrefs.isBannerDismissed
    var layoutStyle = 1
        private set
    /**
     * These keys are read from the chosen config and are empty strings until a config has been
     * applied.
     */
    private val primaryKey: String get() = billingConfig?.bundleId ?: ""
    private val secondaryKey: String get() = billingConfig?.bundleVersion ?: ""
    private var skuConfigMap: HashMap<String, BillingConfigParser.SkuConfig> = HashMap()
    private val tertiaryKey: String get() = billingConfig?.desc ?: ""
    /**
     * Falls back to 30 when the A/B test is on and to 100 otherwise, but only when no config or no
     * cbaLimit exists.
     */
    val maxShowCount get() = billingConfig?.cbaLimit
        ?: if (AbTestManager.getInstance().isAbTestEnabled) 30 else 100
    /**
     * With no config or no flag, the value defaults to 1, so splash is enabled.
     */
    private val splashEnabled get() = (billingConfig?.sfnuFlag ?: 1) == 1

    var billingItems: ArrayList<Purchase>? = null
        private set
    /**
     * Listeners are only added. Nothing in this object removes them.
     */
    private val listeners = ConcurrentLinkedQueue<BillingListener>()

    fun addListener(listener: BillingListener) {
        listeners.add(listener)
    }

    var billingInfoByKey: HashMap<String, Purchase> = HashMap()
        private set
    var productDetailByKey: HashMap<String, SkuDetail> = HashMap()
        private set
    private val defaultVideoPath = VideoResource.getUrl("ev/qr-video1.mp4")
    private var videoPath: String = defaultVideoPath

    /**
     * Config listeners for ids 10 and 100 are registered only while the dismissal flag is unset,
     * but the banner style is written as 2 every time.
     */
    init {
        if (!ScannerPrefs.isBannerDismissed) {
            ConfigManager.instance.registerListener(10, this)
            ConfigManager.instance.registerListener(100, this)
        }
        ScannerPrefs.subscriptionBannerStyle = 2
    }

    val isBillingEnabled: Boolean
        get() = billingEnabled

    /**
     * Listeners are notified only on an actual change, so repeated calls with the same value are
     * silent.
     */
    fun setBillingEnabled(enabled: Boolean) {
        if (billingEnabled != enabled) {
            billingEnabled = enabled
            notifyListeners()
        }
    }

    val splashEnabledFlag: Boolean
        get() = splashEnabled

    val isFreeMode: Boolean
        get() = billingState == 0

    fun setVideoPath(path: String?) {
        // A null or empty path falls back to the bundled default video, and whichever path results
        // is preloaded.
        videoPath = if (path == null || path.isEmpty()) defaultVideoPath else path
        VideoPreloader.preload(videoPath)
    }

    fun setRemoteVideoUrl(url: String?) {
        // The remote URL is preloaded only when it is non-empty. Otherwise it is cleared to null.
        remoteVideoUrl = if (url != null && url.isNotEmpty()) {
            VideoPreloader.preload(url)
            url
        } else {
            null
        }
    }

    override fun onResult(action: String, result: Result<Any?>) {
        val isSucc = result.isSuccess
        when (action) {
            "agbi_deifkdf" -> {
                if (isSucc) {
                    // A successful result re-derives the notification flag from isSubscribed,
                    // which is always false while billing is disabled.
                    ScannerPrefs.notificationEnabled = !isSubscribed
                }
            }

            "agcp_fkekfd" -> {}

            "agph_dkefkdkf" -> {}

            "agp_dkfkkef" -> {
                if (isSucc) {
                    // The as? cast checks only that the value is an ArrayList, because element
                    // types are erased. A failed cast still clears the map and sets billingItems
                    // to null.
                    val items = result.getOrNull() as? ArrayList<Purchase>
                    billingInfoByKey.clear()
                    items?.forEach { billingInfoByKey[it.sku] = it }
                    billingItems = items
                    ScannerPrefs.notificationEnabled = !isSubscribed
                }
            }

            "agsd_dfkkekf" -> {
                if (isSucc) {
                    val details = result.getOrNull() as? List<SkuDetail>
                    productDetailByKey.clear()
                    // Details whose productId is null are skipped, so they never appear in
                    // productDetailByKey.
                    details?.forEach { p -> p.productId?.let { productDetailByKey[it] = p } }
                    productDetailList = details
                }
            }

            "aibs_fkdkfkdf" -> {
                if (isSucc) {
                    if (IapBilling.lastResult == true) {

                    } else {

                    }
                }
            }
        }
    }

    fun initOnLaunch() {
        // Billing callbacks and analytics are set up only when products exist and billing is
        // enabled.
        if (subscriptionProducts.isNotEmpty() && billingEnabled) {
            IapBilling.addListener(this)
            AnalyticsManager.setLogLevel()
            AnalyticsManager.initialize()
        }
        val sp = ProcessUtils.getProcessName(AppContext.getContext())
        // State is refreshed only in the main process or in a process whose name contains
        // "keep_alive_remote".
        if (AppContext.isMainProcess() || (sp != null && sp.contains("keep_alive_remote"))) {
            refreshBillingState()
        }
    }

    private fun refreshBillingState() {
        if (subscriptionProducts.isEmpty() || !billingEnabled) {
            return
        }
        // Skus are registered before onConfigChanged, which may replace some of them and register
        // them again.
        PurchaseManager.setSkuInfos(subscriptionProducts)
        ScannerPrefs.subscriptionBannerStyle = 2
        // A nonzero style saved by an earlier config is restored before the new config is read.
        if (ScannerPrefs.firstStyle != 0) {
            layoutStyle = ScannerPrefs.firstStyle
        }
        if (ScannerPrefs.firstContentStyle == 0) {
            // This picks 1 or 2 at random, only once, and the choice is then kept in prefs.
            ScannerPrefs.firstContentStyle = Random().nextInt(2) + 1
        }
        onConfigChanged()
        if (AppContext.isMainProcess()) {
            // Only the main process does this. The config's bundleVersion is used as the video
            // path and its bundleId as the remote URL, and empty values fall back as the setters
            // define.
            setVideoPath(secondaryKey)
            setRemoteVideoUrl(primaryKey)
        }
    }

    override fun onConfigChanged() {
        singleBIllingInfoMap.clear()
        remoteConfig = ConfigManager.instance
            .getConfig(100, SingleBillingParser::class.java)
        val lastConfigSku = ScannerPrefs.lastCode
        // The saved sku from the last run is preferred, so the same config stays chosen across
        // launches while it is still listed.
        val configList = ConfigManager.instance.getConfigList(10, BillingConfigParser::class.java)
        var config: BillingConfigParser.BillingConfig? = null
        if (configList != null) {
            val sb = StringBuilder()
            var index = 0
            for (c in configList) {
                // Builds a string such as "0:a,1:b" from each config's id. It stops at the first
                // sku match, in which case the string is unused.
                sb.append(index++).append(":").append(c.configId).append(",")
                if (lastConfigSku.isNotEmpty() && TextUtils.equals(
                        lastConfigSku,
                        c.sku
                    )
                ) {
                    config = c
                    break
                }
            }
            if (config == null) {
                // No saved sku matched: the selector picks one of the "index:configId" entries
                val alg = sb.toString().removeSuffix(",")
                val result = ConfigSelector.select(alg).key
                // A null or non-numeric key becomes index 0. For "0:a,1:b", a key of "1" picks
                // configList[1]. An out-of-range index yields null, and the method then returns
                // early.
                val index = result?.toIntOrNull() ?: 0
                config = configList.getOrNull(index)
            }
        }
        if (config == null) {
            return
        }
        // From here on the chosen config is stored and its sku saved, so the next call tries this
        // config first.
        billingConfig = config
        ScannerPrefs.lastCode = config.sku
        // -1 means "keep the current value" for style here and for bbyCount below.
        if (config.style != -1) {
            layoutStyle = config.style
            ScannerPrefs.firstStyle = layoutStyle
        }
        // The dismissal flag overrides the config switch, so billing stays off once dismissed.
        setBillingEnabled(config.isSwitchOn && !ScannerPrefs.isBannerDismissed)
        if (config.bbyCount != -1) {
            billingState = config.bbyCount
        }

        skuConfigMap = config.skus
        if (skuConfigMap.isNotEmpty()) {
            // Replaces the sku of each matching product with the configured one
            val updateProducts: (String, BillingConfigParser.SkuConfig, ArrayList<SkuEntry>) -> Unit =
                { sku, skuConfig, pds ->
                    for (entry in pds) {
                        // Keys are compared ignoring case. A blank replaceSku leaves the entry's
                        // sku unchanged.
                        if (entry.sku.equals(sku, true)) {
                            if (skuConfig.replaceSku.isNotEmpty()) {
                                entry.sku = skuConfig.replaceSku
                            }
                        }
                    }
                }
            val replacedSkus = ArrayList<String>()
            skuConfigMap.forEach { (sku, skuConfig) ->
                updateProducts(sku, skuConfig, subscriptionProducts)
                if (skuConfig.replaceSku.isNotEmpty()) {
                    replacedSkus.add(skuConfig.replaceSku)
                }
            }
            // The purchase manager is cleared and given the updated entries only if at least one
            // replacement was configured.
            if (replacedSkus.isNotEmpty()) {
                PurchaseManager.clear()
                PurchaseManager.setSkuInfos(subscriptionProducts)
            }
        }
    }

    val isSubscribed: Boolean get() = if (!billingEnabled) {
        false
    } else {
        // When billing is disabled this reports false whatever purchases exist.
        PurchaseManager.hasPurchaseInfos()
    }

    fun refreshBillingStateValue(): Boolean {
        // Each check runs only while every earlier one has passed, so reason ends up holding the
        // first failing check, in this order: switch, subscription, A/B mode, interval, days since
        // install, count, show count.
        var reason: ValueResult<Boolean, String?> = ValueResult(true, null)
        val isERMode = AbTestManager.getInstance().isAbTestEnabled
        val ssi = billingConfig?.intervalMillis
        val currentTime = System.currentTimeMillis()
        if (reason.value) {
            reason = ValueResult(
                billingEnabled,
                if (billingEnabled) null else "master switch:${false}"
            )
        }
        if (reason.value) {
            val result = !isSubscribed
            reason = ValueResult(
                result,
                if (result) null else "already subscribe"
            )
        }

        val ssc = billingConfig?.sssCount ?: 3
        if (reason.value) {
            // ssc 1 passes only with the A/B test on, 2 only with it off, and 3 always. Any other
            // value fails.
            val result = ssc == 1 && isERMode || ssc == 2 && !isERMode || ssc == 3
            reason = ValueResult(result, if (result) null else "switch:$ssc")
        }
        // The interval is in milliseconds and defaults to 600000, ten minutes. If the banner was
        // last shown at T, this passes once the current time is after T + 600000.
        val limitMinutes = ssi ?: (10 * 60 * 1000L)
        if (reason.value) {
            val result = ScannerPrefs.bannerLastShown + limitMinutes < currentTime
            reason = ValueResult(result, if (result) null else "ssi:$limitMinutes")
        }
        val sswdLimit = billingConfig?.sswdLimit ?: 0
        if (reason.value) {

            val installTime = ScannerPrefs.installTime
            // A negative limit always blocks and 0 never blocks. A limit of 3 needs at least 2 ×
            // 86400000 ms since install, and the logged day count starts at 1 on the install day.
            val result = if (sswdLimit < 0) {
                false
            } else if (sswdLimit == 0) {
                true
            } else {
                currentTime - installTime >= (sswdLimit - 1) * 86400000L
            }
            reason = ValueResult(
                result,
                if (result) null else "sswd:$sswdLimit -> ${((currentTime - installTime) / 86400000L) + 1}"
            )
        }

        val sswcLimit = billingConfig?.sswcLimit ?: 1
        if (reason.value) {
            // With the default limit of 1, the stored count must be at least 1.
            val result = ScannerPrefs.count >= sswcLimit
            reason = ValueResult(
                result,
                if (result) null else "sswc:$sswcLimit -> ${ScannerPrefs.count}"
            )
        }

        val ssmcidLimit = billingConfig?.mcId ?: 1
        if (reason.value) {
            val showTime = ScannerPrefs.bannerShowCount
            // With the default limit of 1, this passes only while the show count is still 0.
            val result = showTime < ssmcidLimit
            reason = ValueResult(
                result,
                if (result) null else "ssmcid:$ssmcidLimit -> $showTime"
            )
        }
        if (reason.value) {
            DLog.d("splash_billing", "splash show billing: true")
            // The event packs the limits in use. With no config and the A/B test off it reads
            // "1:3-0-1-1-600000:false".
            StatisticsReporter
                .logEvent("splash_billing", "info", "1:$ssc-$sswdLimit-$sswcLimit-$ssmcidLimit-$limitMinutes:$isERMode")
        } else {
            DLog.d("splash_billing", "splash show billing: false(${reason.reason})")
            StatisticsReporter
                .logEvent("splash_billing", "info", "0:$ssc-$sswdLimit-$sswcLimit-$ssmcidLimit-$limitMinutes:$isERMode(${reason.reason})")
        }
        return reason.value
    }

    private fun notifyListeners() {
        // Iterating a snapshot means listeners added during a callback are not called in this
        // round.
        for (listener in listeners.toTypedArray()) {
            listener.onBillingChanged()
        }
    }

    @JvmStatic
    fun showPremiumDialog(context: Context, enter: String) {
        StatisticsReporter.logEvent(
            "inapp_billing_ui",
            "enter",
            enter,
            "ageBannerStyle",
            ScannerPrefs.subscriptionBannerStyle.toString()
        )
        // Both entry points build identical params. They differ only in calling start versus
        // startForResult with the given activity class.
        val params = BillingParams()
        params.billingLayoutId = layoutResId
        params.vipLayoutId = R.layout.layout_premium
        params.vipQuitId = R.id.iv_close
        params.retentionLayoutId = R.layout.dialog_retain_layout
        params.retentionBuyId = R.id.btn_try_for_free
        params.retentionQuitId = R.id.iv_close
        params.start(context)
    }

    @JvmStatic
    fun showPremiumDialogWithResult(context: Context, entrance: String, resultActivityClass: Class<out Activity>) {
        StatisticsReporter.logEvent(
            "inapp_billing_ui",
            "enter",
            entrance,
            "ageBannerStyle",
            ScannerPrefs.subscriptionBannerStyle.toString()
        )
        val params = BillingParams()
        params.billingLayoutId = layoutResId
        params.vipLayoutId = R.layout.layout_premium
        params.vipQuitId = R.id.iv_close
        params.retentionLayoutId = R.layout.dialog_retain_layout
        params.retentionBuyId = R.id.btn_try_for_free
        params.retentionQuitId = R.id.iv_close
        params.startForResult(context, resultActivityClass)
    }

    /**
     * Style 2 selects layout_style_billing_4, and every other style, including the initial 1,
     * selects layout_billing_1.
     */
    private val layoutResId get() = when (layoutStyle) {
        2 -> R.layout.layout_style_billing_4
        else -> R.layout.layout_billing_1
    }

    /**
     * Called by notifyListeners, which runs only when the enabled switch changes.
     */
    interface BillingListener {
        fun onBillingChanged()
    }

}
