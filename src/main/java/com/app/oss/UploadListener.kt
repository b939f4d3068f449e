/*
 * Callbacks reporting one UploadTask's course: start, progress, success or failure, and end.
 */
package com.app.oss

import com.obvivia.UploadTask

/** The course of one upload. */
interface UploadListener {
    fun onStart(task: UploadTask)

    fun onEnd(task: UploadTask)

    fun onSuccess(task: UploadTask)

    fun onFailure(task: UploadTask, resultException: Exception?, uploadException: Exception?)

    fun onProgress(task: UploadTask, currentSize: Long, totalSize: Long)
}
