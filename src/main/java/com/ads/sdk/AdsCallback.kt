package com.ads.sdk

/** The app's ear for the ad SDK's events (e.g. "init" once it is set up). */
interface AdsCallback {
    fun onEvent(s: String?, integer: Int?)
}
