package com.app.report

import android.content.Context
import com.android.absbase.AppContext
import com.android.absbase.helper.log.ErrorLogger
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Sends reports (a type and a map of data) as JSON to the report host that the manifest's
 * "report_host" meta-data names: POST <host>/report/<type>.
 */
object Reporter {
    private val TAG = Reporter::class.java.name
    private val executor = Executors.newSingleThreadExecutor()

    /** With wait, the report is sent before this returns; otherwise on a background thread. */
    @JvmStatic
    @JvmOverloads
    fun reportData(context: Context, type: Int, data: Map<String, Any?>, wait: Boolean = false) {
        val body = JSONObject(data).put("type", type).put("package", context.packageName).toString()
        val host = AppContext.getMetaData("report_host") ?: return
        val task = executor.submit { send("${host.trimEnd('/')}/report/$type", body) }
        if (wait) task.get()
    }

    private fun send(url: String, body: String) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            connection.disconnect()
            if (code != HttpURLConnection.HTTP_OK) ErrorLogger.e(TAG, "report to $url: $code")
        } catch (e: Exception) {
            ErrorLogger.error(TAG, "report to $url failed", e)
        }
    }
}
