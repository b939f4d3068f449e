package com.galtevik.scanner.function.video

import com.android.absbase.AppContext
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.ThreadUtils
import java.io.File
import java.net.URL

/**
 * Fetches a paywall video ahead of time into the cache (files under cache/video), so it plays
 * at once; the app's own assets need no fetch.
 */
object VideoPreloader {
    fun preload(url: String) {
        if (!url.startsWith("http")) return
        ThreadUtils.runInBackground {
            val file = File(AppContext.get().cacheDir, "video/" + url.hashCode().toString(16))
            if (file.exists()) return@runInBackground
            try {
                file.parentFile?.mkdirs()
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            } catch (e: Exception) {
                file.delete()
                ErrorLogger.e("VideoPreloader", "preload $url: $e")
            }
        }
    }
}
