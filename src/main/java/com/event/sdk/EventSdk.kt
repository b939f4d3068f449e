/*
 * Hooks the activity lifecycle once per Application and turns each resume into a page_show event
 * through EventDispatcher. setDebug and setLogEnabled only add a logcat line for each page, and
 * either flag is enough.
 */
package com.event.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.event.core.EventDispatcher

/**
 * Page events: once initialized, every screen the user sees is reported as "page_show" with the
 * screen's name and the app's channel.
 */
object EventSdk {
    private var debug = false
    private var logEnabled = false
    private var channel: String? = null
    private var application: Application? = null

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    @JvmStatic
    fun init(context: Context, channel: String) {
        // The channel is stored before the repeat check, so a second init still changes the
        // channel that later events carry.
        this.channel = channel
        val app = context.applicationContext as Application
        // Callbacks are registered only once per application object. Without this check, a second
        // init would report each page twice.
        if (app === application) return
        application = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                val page = activity.javaClass.simpleName
                if (logEnabled || debug) Log.d("EventSdk", "page_show $page")
                // A null channel is sent as an empty string. While EventDispatcher has no proxy
                // set, the event is dropped.
                EventDispatcher.dispatch("page_show", "page", page, "channel", this@EventSdk.channel ?: "")
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
