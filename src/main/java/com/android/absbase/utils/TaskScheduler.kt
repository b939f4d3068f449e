package com.android.absbase.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs tasks after a delay: kind MAIN on the main thread, any other kind on a background thread.
 */
object TaskScheduler {
    const val MAIN = 1
    private val mainHandler = Handler(Looper.getMainLooper())
    private val background = Executors.newScheduledThreadPool(2)

    @JvmStatic
    fun schedule(task: Runnable, delayMs: Long, kind: Int) {
        if (kind == MAIN) mainHandler.postDelayed(task, delayMs)
        else background.schedule(task, delayMs, TimeUnit.MILLISECONDS)
    }

    @JvmStatic
    fun post(task: Runnable, delayMs: Long, kind: Int) = schedule(task, delayMs, kind)

    @JvmStatic
    fun postDelayed(task: Runnable, delayMs: Long, kind: Int) = schedule(task, delayMs, kind)

    /** Runs task on the main thread, after what is already queued there. */
    @JvmStatic
    fun execute(task: Runnable) = schedule(task, 0, MAIN)
}

/** The same scheduler under the names the account, redeem, install-referrer and ad network code use. */
typealias TaskRunner = TaskScheduler
typealias TaskExecutor = TaskScheduler
typealias MainExecutor = TaskScheduler

/** The scheduler under the name the app's screens use: background work and the main thread. */
object ThreadUtils {
    @JvmStatic
    fun post(task: Runnable, delayMs: Long, kind: Int) = TaskScheduler.schedule(task, delayMs, kind)

    @JvmStatic
    fun runInBackground(block: () -> Unit) = TaskScheduler.schedule(Runnable(block), 0L, 0)
}
