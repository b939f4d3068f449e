package com.ads.config.loader.base

/** What a loader tells of its ad: load started, filled, failed, shown, clicked, rewarded, closed. */
interface AdStateListener {
    fun onReset()
    fun onLoaded(model: AdLoader)
    fun onError(msg: String)
    fun onShow()
    fun onClick()
    fun onRewarded(type: String, amount: Int)
    fun onClose()
}
