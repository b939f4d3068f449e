package com.online.config

/** Where ConfigManager gets its rule configs from: the strategy server, or a config file URL. */
interface DataProvider {
    fun isUpdatedSince(timestamp: Long): Boolean

    fun prefetch(vararg ids: Int)

    fun deliver(cfg: ConfigLoader.ConfigRequest)
}
