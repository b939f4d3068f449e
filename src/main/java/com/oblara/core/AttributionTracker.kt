package com.oblara.core

/** An attribution network's tracker. */
interface AttributionTracker {
    var kochavaId: String?
    val networkName: String
}
