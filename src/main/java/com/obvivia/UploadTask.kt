/*
 * Holds one upload's object name, listener and ID, plus optional per-task endpoint, bucket and key
 * overrides that OssUploader prefers over its configured values.
 */
package com.obvivia

import com.app.oss.UploadListener

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask

@Suppress("MemberVisibilityCanBePrivate")
open class UploadTask(private val objectName: String, taskId: String?, private val listener: UploadListener?) {

  private var asyncTask: OSSAsyncTask<*>? = null
  private var endPoint: String? = null
  private var accessKeyId: String? = null
  private var bucketName: String? = null
  private var accessKeySecret: String? = null
  /**
   * Without a given ID, one is built as "Task:" plus the current millisecond time, an underscore
   * and the instance hash code.
   */
  private var taskId: String = taskId ?: "Task:${System.currentTimeMillis()}_${this.hashCode()}"

  fun getObjectName(): String = objectName

  fun getListener(): UploadListener? = listener

  fun setAsyncTask(asyncTask: OSSAsyncTask<*>?) {
    this.asyncTask = asyncTask
  }

  fun getTaskId() = taskId

  fun getAccessKeyId() = accessKeyId

  fun getAccessKeySecret() = accessKeySecret

  fun getBucketName() = bucketName

  fun getEndPoint() = endPoint
}
