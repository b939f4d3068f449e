/*
 * Queues upload tasks onto one background handler thread and starts them as asynchronous
 * put-object calls on an OSS client. submit posts a what=1 message, and handleMessage resolves the
 * endpoint, bucket and keys for each task, falling back to the configured values, then hands byte
 * tasks to startUpload. SDK callbacks report back through notifySuccess, notifyFailure and
 * notifyProgress, which forward to the task's listener. Each completion runs finishTask, which
 * lowers the in-flight counter and posts a what=2 message so the handler thread can drop the
 * client once nothing is running.
 */
package com.obvivia

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.OSSLogToFileUtils
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

import com.android.absbase.AppContext
import com.android.absbase.config.OSSConfig
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.DebugFlags

import java.util.concurrent.atomic.AtomicInteger

@Suppress("MemberVisibilityCanBePrivate")
object OssUploader : Handler.Callback {
  private val tag = OssUploader::class.java.name
  private val accessKeyId = OSSConfig.getAccessKeyId()
  private val accessKeySecret = OSSConfig.getAccessKeySecret()
  private val bucketName = OSSConfig.getBucketName()
  private val endPoint: String = OSSConfig.getEndPoint()
  private var client: OSS? = null
  /**
   * Counts uploads handed to the SDK and not yet finished; it is raised at the end of startUpload
   * and lowered in finishTask.
   */
  private val taskCount = AtomicInteger()
  /**
   * Started as the object initialises so that handler below can take its looper; every message is
   * handled in order on this one thread.
   */
  private val handlerThread = HandlerThread("oss-h-t").apply {
    ErrorLogger.debug(OssUploader::class.java.name, "start thread")
    this.start()
  }
  private val handler = Handler(handlerThread.looper, this)

  override fun handleMessage(msg: Message?): Boolean {
    if (msg == null) {
      return false
    }

    // A message whose payload is not an UploadTask is left unhandled by returning false.
    val task = msg.obj as? UploadTask ?: return false

    val context = AppContext.getContext()

    // Any field set on the task wins, and a null one falls back to the shared configuration; a
    // task with only a bucket name still uses the configured endpoint and keys.
    val ak = task.getAccessKeyId() ?: accessKeyId
    val aks = task.getAccessKeySecret() ?: accessKeySecret
    val bn = task.getBucketName() ?: bucketName
    val ep = task.getEndPoint() ?: endPoint

    val ossClient = client ?: createOssClient(context, ep, bn, ak, aks)
    val currentTaskCount = taskCount.get()

    ErrorLogger.info(tag, "taskCount: $currentTaskCount")

    // Code 1 starts an upload and code 2 comes from finishTask; other codes do nothing but still
    // count as handled. Under code 1 only ByteUploadTask instances start, and other task types are
    // ignored.
    when (msg.what) {
      1 -> {
        when (task) {
          is ByteUploadTask -> startUpload(ossClient, bn, task)
        }
      }
      2 -> {
        if (currentTaskCount == 0 && client != null) {
          client = null
        }
      }
    }

    return true
  }

  @Synchronized
  private fun createOssClient(context: Context, endPoint: String, bucketName:
  String, accessKeyId: String, accessKeySecret: String): OSSClient {
    val credentialProvider: OSSCredentialProvider = OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret)
    val conf = ClientConfiguration()
    if (DebugFlags.isDebuggable()) {
      OSSLog.enableLog()
    }
    return OSSClient(context.applicationContext, endPoint, credentialProvider, conf)
  }

  @Synchronized
  fun submit(task: UploadTask) {
    val msg = handler.obtainMessage()
    msg.what = 1
    msg.obj = task
    handler.sendMessage(msg)
  }

  /**
   * Shared tail of success and failure. It decrements the counter before posting the release
   * check, so that check sees the new count, and then tells the listener the task has ended.
   */
  private fun finishTask(task: UploadTask) {

    ErrorLogger.info(tag, "task end: ${task.getTaskId()}")

    taskCount.decrementAndGet()

    handler.sendMessage(handler.obtainMessage().apply {
      what = 2
    })

    task.getListener()?.onEnd(task)
  }

  internal fun notifySuccess(task: UploadTask, request: OSSRequest?, result: PutObjectResult?) {
    ErrorLogger.info(tag, "UploadSuccess: ${task.getTaskId()}")
    task.getListener()?.onSuccess(task)
    finishTask(task)
  }

  internal fun notifyFailure(task: UploadTask, request: OSSRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
    // 请求异常
    clientExcepion?.printStackTrace()
    if (serviceException != null) {
      // 服务异常
      ErrorLogger.error(tag, "ErrorCode: ${serviceException.errorCode}")
      ErrorLogger.error(tag, "RequestId: ${serviceException.requestId}")
      ErrorLogger.error(tag, "HostId: ${serviceException.hostId}")
      ErrorLogger.error(tag, "RawMessage, ${serviceException.rawMessage}")
    }
    ErrorLogger.error(tag, "ErrorCode: ${clientExcepion?.message}")

    task.getListener()?.onFailure(task, clientExcepion, serviceException)

    finishTask(task)
  }

  internal fun notifyProgress(task: UploadTask, request: OSSRequest?, currentSize: Long, total: Long) {
    ErrorLogger.info(tag, "${task.getTaskId()}: currentSize: $currentSize " +
        "totalSize: $total")
    task.getListener()?.onProgress(task, currentSize, total)
  }

  private fun startUpload(ossClient: OSS, bucketName: String, task:
  ByteUploadTask) {
    ErrorLogger.info(tag, "start task: upload")

    task.getListener()?.onStart(task)

    val request: PutObjectRequest

    // Choice the prefered param
    val bytes = task.getBytes()
    // An empty array counts as missing, so a zero-length byte task falls through to the file path;
    // with neither, the task fails at once without calling the SDK.
    if (bytes != null && bytes.isNotEmpty()) {
      request = PutObjectRequest(bucketName, task.getObjectName(), bytes)
    } else {
      val filePath = task.getFilePath()
      if (filePath.isNullOrEmpty()) {
        this.notifyFailure(task, null, ClientException("file or bytes is " +
            "null"), null)
        return
      }
      request = PutObjectRequest(bucketName, task.getObjectName(), filePath)
    }

    // 3.为每个任务创建单独的回调，方面分发进度
    request.progressCallback = UploadProgressCallback(task)
    val asyncTask = ossClient.asyncPutObject(request,
        UploadCompletedCallback(task))
    task.setAsyncTask(asyncTask)

    taskCount.incrementAndGet()
  }
}
