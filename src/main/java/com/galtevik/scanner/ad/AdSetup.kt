package com.galtevik.scanner.ad

/** The ad SDK's setup is the app's ad configuration. */
object AdSetup {
    fun getConfig() = AdManager.adConfig
}
