package com.android.absbase.utils.thread

import com.android.absbase.utils.TaskScheduler

/** Posts to the main thread through TaskScheduler. */
object MainHandler {
    @JvmStatic
    fun post(runnable: Runnable) = TaskScheduler.schedule(runnable, 0, TaskScheduler.MAIN)
}
