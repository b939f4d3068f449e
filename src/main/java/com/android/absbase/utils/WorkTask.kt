package com.android.absbase.utils

/** A task for TaskScheduler: priority is its kind (TaskScheduler.MAIN runs it on the main thread). */
abstract class WorkTask(private val priority: Int) : Runnable {
    companion object {
        @JvmStatic
        fun execute(task: WorkTask) = TaskScheduler.schedule(task, 0, task.priority)
    }
}
