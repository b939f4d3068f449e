/*
 * Runs registered periodic tasks while the screen is on, driven by a one-shot alarm that renews
 * itself. Every start of the service ends up in onHandleIntent, whether it comes from start,
 * USER_PRESENT or the alarm's own broadcast. onHandleIntent replaces the alarm and then runs the
 * tasks. Tasks live in a process-wide list in the companion. The shortest task interval, capped at
 * five minutes, sets both the alarm delay and the minimum gap between runs, and the last run time
 * is kept in Prefs.
 */
package com.android.absbase.service

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.android.absbase.AppContext
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.Prefs
import java.util.concurrent.CopyOnWriteArrayList

/**
 *<service android:name="com.android.absbase.service.JobAssignmentService" android:exported="false" />
 *<receiver android:name="com.android.absbase.service.JobAssignmentService$SchelduleJobReceiver"
 *   android:enabled="true">
 *<intent-filter>
 *<action android:name="android.intent.action.USER_PRESENT" />
 *<action android:name="com.android.absbase.schedulejbo.action" />
 *</intent-filter>
 *</receiver>
 *
 *在Activity或者Service的onStart方法或者onResume方法中调用JobAssignmentService.start(this)
 *并通过调用JobAssignmentService.addListener(JobTask实例)来添加需要定期执行的任务
 */
class JobAssignmentService : IntentService {

    constructor() : super(JobAssignmentService::class.java.simpleName)
    constructor(name: String) : super(name)

    override fun onHandleIntent(intent: Intent?) {
        // The alarm is rescheduled before runAssignments checks the screen. If the screen is off,
        // that check cancels it again, so no alarm stays pending until USER_PRESENT or start
        // restarts the cycle.
        cancelAlarm()
        scheduleAlarm()
        runAssignments()
    }

    fun runAssignments() {
        val powerManager: PowerManager = AppContext.get().getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!powerManager.isScreenOn) {
            cancelAlarm()
            return
        }
        val lastRunTime = getLastRunTime()
        // Throttle: with a 2-minute minimum interval and a last run 30 seconds ago, this run is
        // skipped. The default of 0 lets the first run through.
        if (System.currentTimeMillis() - lastRunTime < getMinInterval())
            return
        // The timestamp is written before any task runs.
        setLastRunTime(System.currentTimeMillis())
        for (task in listeners) {
            // Every ready task runs on each pass, whatever its own interval. Tasks that are not
            // ready wait for a later pass.
            if (task.isReady()) {
                task.execute()
            }
        }
    }

    private fun getLastRunTime(): Long {
        return Prefs.getInstance().getLong(lastRunTimeKey, 0L)
    }

    private fun setLastRunTime(time: Long) {
        Prefs.getInstance().putLong(lastRunTimeKey, time)
    }

    companion object JobScheduler {

        private var lastRunTimeKey = "LAST_ASSIGNMENT_RUN_TIME"

        private var scheduleAction = "com.android.absbase.schedulejbo.action"
        /**
         * A copy-on-write list lets addListener add tasks while the worker thread iterates over a
         * snapshot.
         */
        private val listeners = CopyOnWriteArrayList<JobTask>()

        private var running: Boolean = false

        private fun scheduleAlarm() {
            val alarmManager: AlarmManager = AppContext.get().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(scheduleAction).setPackage(AppContext.get().packageName)
            // Same action, package and request code 0 as in cancelAlarm, so both calls refer to
            // the same PendingIntent.
            val pendingIntent = PendingIntent.getBroadcast(AppContext.get(), 0, intent, PendingIntent.FLAG_IMMUTABLE)
            try {
                // RTC is not a wakeup alarm, so if the device is asleep the broadcast is held
                // until it wakes.
                alarmManager.set(AlarmManager.RTC,
                        System.currentTimeMillis() + getMinInterval(), pendingIntent)
            } catch (e: Exception) {
                ErrorLogger.record(e)
            }
        }

        private fun cancelAlarm() {
            val intent = Intent(scheduleAction).setPackage(AppContext.get().packageName)
            val sender = PendingIntent.getBroadcast(AppContext.get(), 0, intent, PendingIntent.FLAG_IMMUTABLE)
            val am = AppContext.get().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            try {
                am.cancel(sender)
            } catch (e: Exception) {
                ErrorLogger.record(e)
            }
        }

        fun start(context: Context) {
            // Calls start the service until one succeeds in a process. After that it runs through
            // alarms and USER_PRESENT.
            if (!running) {
                val intent = Intent(context, JobAssignmentService::class.java)
                try {
                    context.startService(intent)
                    running = true
                } catch (e: Exception) {
                }
            }
        }

        private fun getMinInterval(): Long {
            // Example: tasks of 10 and 2 minutes give 2 minutes, and no tasks give 5 minutes.
            // Tasks can only lower the interval, never raise it.
            var interval = 5 * 60 * 1000L
            var time: Long
            for (task in listeners) {
                time = task.getIntervalMillis()
                if (time < interval) {
                    interval = time
                }
            }
            return interval
        }

        fun addListener(task: JobTask?) {
            // Null tasks and tasks already in the list (by equals) are ignored.
            if (task != null && !listeners.contains(task)) {
                listeners.add(task)
            }
        }
    }

    class SchelduleJobReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val sevice = Intent(context, JobAssignmentService::class.java)
            // Both accepted actions start the service the same way; any other action is ignored,
            // and start failures are swallowed.
            if (action == "android.intent.action.USER_PRESENT") {
                try {
                    context.startService(sevice)
                } catch (e: Exception) {
                }
            } else if (action == scheduleAction) {
                try {
                    context.startService(sevice)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Contract for a periodic task: getIntervalMillis feeds the shared minimum interval, and
     * execute runs on the service's worker thread only when isReady returns true.
     */
    interface JobTask {
        fun isReady(): Boolean
        fun execute()
        fun getIntervalMillis(): Long
    }
}
