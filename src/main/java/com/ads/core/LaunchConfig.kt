package com.ads.core

/** How the next ad screen is launched: clearTask clears its task when it closes. */
class LaunchConfig private constructor() {
    var clearTask = false
        private set

    fun setClearTask(clearTask: Boolean) {
        this.clearTask = clearTask
    }

    companion object {
        private val instance = LaunchConfig()

        @JvmStatic
        fun instance(): LaunchConfig = instance
    }
}
