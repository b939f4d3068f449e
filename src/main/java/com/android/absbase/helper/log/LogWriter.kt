/*
 * Keeps timestamped error entries with their stack traces in memory and appends them to
 * logs/app.log under the app's files directory on flush; both methods are synchronized on the
 * object, so a log during a flush waits and lands in the next one.
 */
package com.android.absbase.helper.log

import android.util.Log
import com.android.absbase.AppContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Crash and error lines for the app's log file (files/logs/app.log), written out on flush. */
object LogWriter {
    private val pending = StringBuilder()

    @JvmStatic
    @Synchronized
    fun log(tag: String, msg: String?, t: Throwable) {
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        // Each entry is one line of time, tag and message, then the stack trace.
        pending.append(time).append(' ').append(tag).append(": ").append(msg).append('\n')
            .append(Log.getStackTraceString(t)).append('\n')
    }

    @JvmStatic
    @Synchronized
    fun flush() {
        if (pending.isEmpty()) return
        val file = File(AppContext.get().filesDir, "logs/app.log")
        file.parentFile?.mkdirs()
        file.appendText(pending.toString())
        // The buffer clears only after the append succeeds, so a failed write keeps its entries
        // for the next flush.
        pending.setLength(0)
    }
}
