package com.android.absbase.utils.task

/** TaskScheduler under the name the AppLovin loader uses. */
typealias TaskExecutor = com.android.absbase.utils.TaskScheduler
