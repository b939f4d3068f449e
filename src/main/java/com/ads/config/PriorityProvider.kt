package com.ads.config

/** The priority config: the networks to try for a unit, best first. */
interface PriorityProvider {
    fun iteratorFor(unitId: String): Iterator<AdPriority>?

    fun hasPriority(unitId: String, type: Int): Boolean
}
