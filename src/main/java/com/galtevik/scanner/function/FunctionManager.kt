package com.galtevik.scanner.function

import com.android.absbase.AppContext
import com.dorbetor.sdk.config.ConfigManager

/**
 * Starts the app's function modules that live for the process: the remote rule configs they read
 * (billing 10 and 100), from the strategy host that the manifest's "strategy_host" names.
 */
object FunctionManager {
    const val BILLING_CONFIG_ID = 10
    const val SINGLE_BILLING_CONFIG_ID = 100

    fun init() {
        val context = AppContext.get()
        val host = AppContext.getMetaData("strategy_host")
        ConfigManager.instance.init(true, host, "qr", "android", AppContext.getVersionCode(), context.packageName,
            BILLING_CONFIG_ID, SINGLE_BILLING_CONFIG_ID)
    }
}
