/*
 * Bootstraps every process of the app. attachBaseContext runs first: it initializes AppContext,
 * installs MultiDex, clears legacy preference files in the main process when the version history
 * calls for it, and starts the daemon. onCreate does nothing more in the LeakCanary analyzer
 * process. Every other process gets debug tooling and three analytics platforms. Only the main
 * process also wires events, the privacy dialog, ads, billing and feature modules. The nested
 * classes are callbacks handed to those SDKs: an ad crash filter, a debug crash callback, a daemon
 * callback and an event proxy into StatisticsReporter.
 */
package com.galtevik.scanner

import android.content.Context
import android.os.Build
import android.os.StrictMode
import android.os.SystemClock
import android.webkit.WebView
import androidx.multidex.MultiDex
import butterknife.ButterKnife
import com.ads.sdk.AdPrivacy
import com.ads.sdk.AdSdk
import com.ads.sdk.AdsCallback
import com.ads.sdk.BuildFlags
import com.ads.sdk.VersionHistory
import com.ads.sdk.cohort.CohortReporter
import com.ads.sdk.preload.AdPreloadManager
import com.analytics.config.platform.PlatformConfig
import com.analytics.core.Analytics
import com.analytics.platform.primary.PrimaryPlatform
import com.analytics.platform.secondary.SecondaryPlatform
import com.android.absbase.AppContext
import com.android.absbase.PrefsStore
import com.android.absbase.daemon.AdditionalInterface
import com.android.absbase.helper.CrashGuard
import com.android.absbase.helper.CrashHandler
import com.android.absbase.helper.DebugTools
import com.android.absbase.helper.log.ErrorLog
import com.android.absbase.helper.log.LogSettings
import com.android.absbase.helper.log.LogWriter
import com.android.absbase.ui.BaseApplication
import com.android.absbase.utils.DebugFlags
import com.android.absbase.utils.ProcessUtils
import com.daemon.core.DaemonLauncher
import com.event.core.EventDispatcher
import com.event.sdk.EventSdk
import com.hw.platform.HwPlatform
import com.privacy.sdk.core.PrivacyManager
import com.privacy.sdk.core.ui.dialog.PrivacyDialogProvider
import com.galtevik.scanner.ad.AdSetup
import com.galtevik.scanner.ad.AdsManager
import com.galtevik.scanner.function.FunctionManager
import com.galtevik.scanner.function.billing.BillingManager
import com.galtevik.scanner.function.setup.FeatureSetup
import com.squareup.leakcanary.LeakCanary
import com.milevio.StatisticsReporter
import java.io.File

/**
 * Application entry point responsible for bootstrapping QR tooling modules.
 */
class QrApplication : BaseApplication(), AdsCallback {

    /**
     * Held as a field so that one instance is registered with the ad SDK manager in initAds.
     */
    private val crashFilter = CrashFilter()

    override fun onCreate() {
        super.onCreate()
        // Called before any AppContext query below, such as isMainProcess, even though
        // attachBaseContext has already called it.
        AppContext.init(this)
        // Returning here skips every SDK, analytics and debug setup below for the heap-analysis
        // process.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return
        }

        // Done before anything below can create a WebView, because Android accepts the data
        // directory suffix only before the first WebView use in a process.
        setWebViewDataDirectory()

        // Debug build or debuggable install
        val isDebug = BuildFlags.isDebug() || DebugFlags.isDebuggable()
        // Either flag turns on verbose logging and the debug crash tooling; release installs that
        // are not debuggable skip both.
        if (isDebug) {
            LogSettings.setDebug(true)
            initDebugTools()
        }

        // Initialize butter.knife
        ButterKnife.setDebug(isDebug)

        // Install leakcanary
        LeakCanary.install(this)


        // Three analytics platforms are registered in every process that gets this far, each with
        // its own config built from the same debug flag. The primary config carries an app key and
        // module options, the secondary also a secret, and the third only the enabled switch.
        Analytics.setDebug(isDebug)
        val config = Analytics.Platform.Config(isDebug)
        config.setAppKey("YOUR_ANALYTICS_API_KEY")
        config.setEnabled(true)
        val moduleConfig = PlatformConfig.Options()
        moduleConfig.setEnabled(true)
        config.setOptions(moduleConfig)
        Analytics.addPlatform(
            this,
            PrimaryPlatform(config)
        )

        val secondaryConfig =
            Analytics.Platform.Config(
                isDebug
            )
        secondaryConfig.setAppKey("YOUR_APP_KEY")
        secondaryConfig.setEnabled(true)
        val secondaryOptions = PlatformConfig.Options(
            secondaryConfig.isDebug()
        )
        secondaryOptions.setSecret("YOUR_APP_SECRET")
        secondaryConfig.setOptions(secondaryOptions)
        Analytics.addPlatform(this, SecondaryPlatform(secondaryConfig))



        val hwConfig = Analytics.Platform.Config(
            isDebug)
        hwConfig.setEnabled(true)
        Analytics.addPlatform(this, HwPlatform(hwConfig))

        // Everything from here runs only in the main process; secondary processes stop after
        // analytics setup.
        if (AppContext.isMainProcess()) {
            ButterKnife.setDebug(isDebug)
            // Installs the proxy that forwards dispatched events to StatisticsReporter, ahead of
            // EventSdk initialization.
            EventDispatcher.setProxy(EventReporter())
            EventSdk.setDebug(DebugFlags.isDebuggable())
            EventSdk.setLogEnabled(DebugFlags.isDebuggable())
            EventSdk.init(this, "hw")

            // The privacy dialog takes its privacy text from the ad SDK's AdPrivacy and uses the
            // app's own layouts for its main and recommend variants.
            val privacyConfig = PrivacyDialogProvider.Config("YOUR_PRIVACY_APP_ID")
            privacyConfig.setPrivacyInfo(AdPrivacy.getPrivacyInfo())
            privacyConfig.setLayout(R.layout.scan_privacy_dialog_layout)
            privacyConfig.setRecommendLayout(R.layout.scan_privacy_dialog_recommand_layout)
            PrivacyManager.init(applicationContext, PrivacyDialogProvider(privacyConfig))

            // Initialize ads
            initAds()
            // Clears the dismissed state on each main-process launch, so a banner dismissed in an
            // earlier session can count as not dismissed again.
            ScannerPrefs.setBannerDismissed(false)


            BillingManager.initOnLaunch()

            checkDebugBuild()
            enableStrictMode()
            FeatureSetup.init(this)
            FunctionManager.init()
        }
    }

    /**
     * Initializes the ad SDK with this class as its AdsCallback before asking it for its manager
     * to register crashFilter. It then switches preloading off, and runs AdsManager setup, cohort
     * reporting and the startup hook once the SDK exists.
     */
    private fun initAds() {
        // Initialize the ad SDK
        AdSdk.init(this, AdSetup.getConfig(), this)

        // Register crash filter
        AdSdk.getManager().addCrashFilter(crashFilter)

        AdPreloadManager.get().setEnabled(false)

        // Initialize AdsManager
        AdsManager.init()

        // Report user cohorts
        reportUserCohorts()

        // Notify startup complete
        onStartupComplete()
    }

    /**
     * Reports a cohort only for installs that launched some version from 1 to 7 (first-launch time
     * above 0). currentVisits covers versions 8 up to, but not including, the current one. For
     * example, with current version 10 and launches recorded for 5 and 10, oldVisits is non-empty
     * and versions 8 and 9 are empty, so the report is sent; a recorded launch of 9 would suppress
     * it.
     */
    private fun reportUserCohorts() {
        val currentVersion = AppContext.getVersionCode()
        val oldVisits = (1 until 8).map {
            VersionHistory.getFirstLaunchTime(it)
        }.filter {
            it > 0
        }
        val currentVisits = (8 until currentVersion).map {
            VersionHistory.getFirstLaunchTime(it)
        }.filter {
            it > 0
        }
        if (oldVisits.isNotEmpty()) {
            val country = CohortReporter.get().getCountry()
            val region = CohortReporter.get().getRegion()
            // && binds tighter than ||, so this reads as version 8, or any later version with no
            // recorded launch from 8 up to the previous one.
            if (currentVersion == 8 || currentVersion > 8 && currentVisits.isEmpty()) {
                // Report user cohorts
                var countryStr = country
                var regionInt = region
                // A null or empty country falls back to the literal "olduser", and a region the
                // reporter does not know falls back to 99.
                if (countryStr.isNullOrEmpty()) {
                    countryStr = "olduser"
                }
                if (!CohortReporter.get().isRegionKnown()) {
                    regionInt = 99
                }
                CohortReporter.get().report(countryStr, regionInt, "ko")
            }
        }
    }

    private fun checkDebugBuild() {
        if (!AppContext.isMainProcess()) {
            return
        }
    }

    /**
     * Installs a VM policy built from a fresh builder; any throwable is swallowed and recorded
     * only for debug or debuggable installs.
     */
    private fun enableStrictMode() {
        try {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        } catch (throwable: Throwable) {
            if (BuildFlags.isDebug() || DebugFlags.isDebuggable()) {
                ErrorLog.record(throwable)
            }
        }
    }

    /**
     * Any ad SDK event, whatever its name and value, runs the same startup hook that initAds
     * calls.
     */
    override fun onEvent(s: String?, integer: Int?) {
        onStartupComplete()
    }

    /**
     * Reached only for debug or debuggable installs; the ExceptionHandler callback writes uncaught
     * exceptions to the log.
     */
    private fun initDebugTools() {
        DebugTools.getInstance().init(this)
        CrashHandler.get(this).install()
        CrashHandler.get(this).setCallback(ExceptionHandler())
    }

    /**
     * Runs before onCreate in every process, including the LeakCanary analyzer one, so the daemon
     * start happens even where onCreate returns early.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // The legacy prefs clean below already reads the app's prefs.
        AppContext.init(this)
        // Installed before the calls below so that classes in secondary dex files can load on
        // devices without native multidex support.
        MultiDex.install(this)
        cleanLegacyPrefs()
        BuildFlags.isDebug()
        try {
            // The daemon receives this package name and the class name of AdditionalCallback; a
            // failure to start is printed and the launch continues.
            DaemonLauncher.start(base, packageName, AdditionalCallback::class.java.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only in the main process for installs whose first-launch record for version 13 exists
     * (not -1) and whose handlerV13issue flag is still true (its default). It cleans only if no
     * version from 14 up to the one before the current was launched. For example, with current
     * version 16 and launches of 13 and 16, versions 14 and 15 are absent, so the files are
     * deleted. If 15 had been launched, nothing is deleted and the flag stays true, so the check
     * repeats on later launches.
     */
    private fun cleanLegacyPrefs() {
        if (!ProcessUtils.isMainProcess(this)) return
        if (VersionHistory.getFirstLaunchTime(13) == -1L) return
        val currentVersion = AppContext.getVersionCode()
        var needClean = PrefsStore.getBoolean("handlerV13issue", true)
        if (!needClean) return
        for (i in 14 until currentVersion) {
            if (VersionHistory.getFirstLaunchTime(i) != -1L) {
                needClean = false
                break
            }
        }
        if (needClean) {
            val dir = File(filesDir, "sp")
            // Two entries are derived from the package name. Each file and its .crc companion is
            // deleted separately, and an exception on one path is swallowed so the rest are still
            // tried.
            val paths = arrayOf("koov", "kosp", "ko.tr", "ko.dt.pt", "initPrefs", "attributionPref",
                    packageName, packageName + ".v2.playerprefs")
            for (path in paths) {
                try {
                    val spFile = File(dir, path)
                    if (spFile.exists()) {
                        spFile.delete()
                    }
                    val spCrcFile = File(dir, "$path.crc")
                    if (spCrcFile.exists()) {
                        spCrcFile.delete()
                    }
                } catch (e: Exception) {
                }

            }
            // Written only after every path was tried; once false, the early return above skips
            // the whole scan on later launches.
            PrefsStore.putBoolean("handlerV13issue", false)
        }
    }

    private fun setWebViewDataDirectory() {
        // WebView.setDataDirectorySuffix exists only from API 28 (P).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        try {
            val processName: String? = ProcessUtils.getProcessName(this)
            // Each non-main process gets its own WebView data directory named after the process,
            // since Android P does not allow processes to share one; the main process keeps the
            // default directory.
            if (!processName.isNullOrEmpty() && !ProcessUtils.isMainProcess(this)) {
                WebView.setDataDirectorySuffix(processName)
            }
        } catch (ignore: Exception) {
        }
    }

    // Runs after ad setup and on ad SDK events; intentionally empty.
    private fun onStartupComplete() {

    }

    /**
     * Matches only NullPointerExceptions, and a null stack trace counts as no match. It returns
     * true when the top frame's text names a particular ad view class together with .onPrepared,
     * or when any frame names android.app.job.IJobCallback.
     */
    class CrashFilter : CrashGuard.Filter {
        override fun filter(t: Thread, e: Throwable): Boolean {
            if (e is NullPointerException) {
                val stackElements = e.stackTrace ?: return false
                for (index in stackElements.indices) {
                    // Build error stack info
                    val stackError = stackElements[index]
                    val errorMessage = stackError.toString().trim { it <= ' ' }
                    // The ad view check applies only at index 0, the frame where the exception was
                    // thrown.
                    if (index == 0) {
                        if (errorMessage.contains("com.applovin.impl.adview.k") && errorMessage.contains(
                                ".onPrepared"
                            )
                        ) {
                            return true
                        }
                    }
                    // Unlike the ad view check, the job callback check applies to frames at any
                    // depth.
                    if (errorMessage.contains("android.app.job.IJobCallback\$Stub\$Proxy.acknowledgeStopMessage")) {
                        return true
                    } else if (errorMessage.contains("android.app.job.IJobCallback")) {
                        return true
                    }
                }
            }
            return false
        }

        override fun onError(t: Thread, e: Throwable) {

        }
    }

    /**
     * filter returns false, so no crash is excluded here. handle writes the exception to the log,
     * flushes it, sleeps 500 ms on the crashing thread and then returns false.
     */
    class ExceptionHandler : CrashHandler.Callback {
        override fun filter(t: Thread, e: Throwable): Boolean = false
        override fun handle(t: Thread, e: Throwable): Boolean {
            LogWriter.log("Exception", e.message, e)
            LogWriter.flush()
            SystemClock.sleep(500)
            return false
        }
    }

    /**
     * Passed to DaemonLauncher only by its class name in attachBaseContext.
     */
    class AdditionalCallback : AdditionalInterface {
        override fun checkAdditional(context: Context) {

        }

        override fun additional(context: Context) {

        }
    }

    /**
     * Forwards each dispatched event and its attribute list unchanged to
     * StatisticsReporter.logEvent.
     */
    class EventReporter : EventDispatcher.EventProxy {
        override fun onEvent(event: String, vararg attributes: String) {
            StatisticsReporter.logEvent(event, *attributes)
        }
    }
}
