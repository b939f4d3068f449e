/*
 * Type-131 interstitial that shows a configured url instead of an SDK ad. doLoad checks AdSettings
 * for a url and an open switch, stores the url, registers for activity lifecycle callbacks and
 * reports the adapter as loaded. onReady then opens the url, either through UrlLauncher or in a
 * FunAdInterstitial activity. The lifecycle callbacks match FunAdInterstitial activities by url: a
 * resume reports a show, and a destroy reports a close and destroys the adapter, whose
 * destroyObject unregisters the callbacks.
 */
package com.ads.interstitial

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.ShowGuard
import com.android.absbase.ui.activity.FunAdInterstitial
import com.android.absbase.utils.UrlLauncher

class FunAdInterstitialAdapter(context: Context, private val adSettings: AdSettings.Options?) : AdLoader(adSettings),
    Application.ActivityLifecycleCallbacks, ShowGuard {

    override val adType: Int get() = 131

    private var markedShown = false
    private val logTag = FunAdInterstitialAdapter::class.java.name
    private var appContext: Context = context.applicationContext
    private var currentUrl: String = ""

    init {
        // The url from the options is written into AdSettings at construction, before doLoad reads
        // it back.
        AdSettings.setUrl(adSettings?.url)
    }

    override fun load(id: String) {
        if (TextUtils.isEmpty(id)) {
            // An empty id is loaded as the literal string null, and unitId is then set back to the
            // empty id.
            super.load("null")
            unitId = id
        } else {
            super.load(id)
        }
    }

    override fun doLoad() {
        val url = AdSettings.getUrl()
        if (url.isNullOrEmpty()) {
            onError("url is null")
            return
        }
        val switch = AdSettings.getSwitch()
        if (!switch.getValue()) {
            onError("unsupport: ${switch.getReason()}")
            return
        }
        currentUrl = url
        (appContext.applicationContext as? Application)?.registerActivityLifecycleCallbacks(this)
        onAdLoaded(this)
    }

    override fun destroyObject(obj: Any?) {
        (appContext.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onReady() {
        // Only doLoad sets currentUrl, so an empty value means no load has succeeded.
        if (currentUrl.isNotEmpty()) {
            runOnMainThread {
                reportSource(unitId, "callshow")
                runWhenReady(appContext) {
                    try {
                        // Either hand the url to the launcher or show it in FunAdInterstitial
                        if (AdSettings.isUseSdk()) {
                            UrlLauncher.launch(appContext, currentUrl, newTask = false)
                        } else {
                            FunAdInterstitial.start(appContext, currentUrl, AdSettings.getPlacement())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failed launch reports the exception message and destroys the adapter,
                        // which also unregisters the lifecycle callbacks.
                        reportError(unitId, "show error:${e.message}")
                        destroy()
                    }
                }
            }
        } else {
            reportError(unitId, "show error: no ready to show")
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is FunAdInterstitial) {
            // A FunAdInterstitial screen with a different url belongs to another load and is
            // ignored.
            if (!(activity.getUrl() == currentUrl)) {
                return
            }
            // markShown reaches AdSettings at most once per adapter, while onShow runs on every
            // resume of the matching activity.
            if (!markedShown) {
                markedShown = true
                AdSettings.markShown()
            }
            onShow()
        }
    }

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivityCreated(activity: Activity, state: Bundle?) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is FunAdInterstitial) {
            if (activity.getUrl() == currentUrl) {
                onClose()
                destroy()
            }
        }
    }

    override fun onActivityStarted(activity: Activity) = Unit
}
