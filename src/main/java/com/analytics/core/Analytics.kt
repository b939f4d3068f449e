package com.analytics.core

import android.content.Context
import com.milevio.core.proxy.BaseAnalyticsProxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Events to every registered, enabled analytics platform.
 */
object Analytics {
    private val platforms = CopyOnWriteArrayList<BaseAnalyticsProxy>()
    private var debug = false

    @JvmStatic
    fun setDebug(isDebug: Boolean) {
        debug = isDebug
    }

    @JvmStatic
    fun isDebug(): Boolean = debug

    /** A platform that is enabled is initialized and then receives every event sent. */
    @JvmStatic
    fun addPlatform(context: Context, platform: BaseAnalyticsProxy) {
        if (!platform.settings.isEnabled) return
        platform.initialize(context.applicationContext)
        platforms.add(platform)
    }

    /** The platform type under its analytics name. */
    abstract class Platform(config: Config) : BaseAnalyticsProxy(config) {
        open class Config(debug: Boolean) : Options(debug)
    }

    class Event(context: Context, private val name: String) {
        private val attributes = LinkedHashMap<String, String>()

        fun addAttribute(key: String, value: String): Event {
            attributes[key] = value
            return this
        }

        fun send() {
            for (platform in platforms) {
                if (attributes.isEmpty()) platform.reportEvent(name)
                else platform.reportEvent(name, LinkedHashMap(attributes))
            }
        }
    }
}
