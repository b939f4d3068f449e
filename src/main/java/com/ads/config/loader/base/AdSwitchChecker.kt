package com.ads.config.loader.base

import com.dorbetor.sdk.config.ConfigManager

/** The remote ad-type switch (rule config CONFIG_ID, parsed by AdSwitchParser); on without it. */
object AdSwitchChecker {
    const val CONFIG_ID = 20

    @JvmStatic
    fun isTypeOn(adType: Int): Boolean =
        ConfigManager.instance.getConfig(CONFIG_ID, AdSwitchParser::class.java)?.isAdTypeEnabled(adType) ?: true
}
