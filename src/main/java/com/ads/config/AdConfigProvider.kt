/*
 * Holds the one PriorityProvider that AdChain reads. init chooses a remote config in test mode and
 * a local PriorityConfig otherwise. Before init, iteratorFor returns null and hasPriority false.
 */
package com.ads.config

import com.ads.core.BuildFlags

object AdConfigProvider {

    private var provider: PriorityProvider? = null

    fun init(isACTest: Boolean, actHost: String?, productType: String, productPlatform: String, adType: Int, fallbackKey: String?) {

        provider = when {

            isACTest -> {

                // Test mode cannot work without a host.
                if (actHost == null || actHost.isEmpty()) throw IllegalStateException("no host")

                // When BuildFlags is enabled, a string "strategyHost" flag overrides the host; any
                // other value is ignored.
                val host = if (BuildFlags.isEnabled()) BuildFlags.get("strategyHost") as? String ?: actHost
                else actHost

                RemoteAdPriorityConfig(host, productType, productPlatform, adType, fallbackKey)
            }

            else -> PriorityConfig().apply { setConfig(adType, fallbackKey) }
        }
    }

    fun iteratorFor(unitId: String) = provider?.iteratorFor(unitId)

    fun hasPriority(unitId: String, type: Int) = provider?.hasPriority(unitId, type) ?: false
}
