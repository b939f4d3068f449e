package com.event.core

/** Hands the event SDK's events to the proxy that the app sets. */
object EventDispatcher {
    @Volatile
    private var proxy: EventProxy? = null

    @JvmStatic
    fun setProxy(proxy: EventProxy) {
        this.proxy = proxy
    }

    @JvmStatic
    fun dispatch(event: String, vararg attributes: String) {
        proxy?.onEvent(event, *attributes)
    }

    interface EventProxy {
        fun onEvent(event: String, vararg attributes: String)
    }
}
