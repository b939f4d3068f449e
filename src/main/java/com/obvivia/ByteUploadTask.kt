/*
 * Upload task carrying an in-memory byte array or a file path; OssUploader sends the bytes when
 * they are non-empty, otherwise the path.
 */
package com.obvivia

import com.app.oss.UploadListener

@Suppress("MemberVisibilityCanBePrivate")
class ByteUploadTask(objectName: String, taskId: String?,
                     listener: UploadListener?) : UploadTask(objectName,
  taskId,
  listener) {
  private var filePath: String? = null
  private var bytes: ByteArray? = null

  fun getFilePath(): String? = filePath

  fun setBytes(bytes: ByteArray?) {
    this.bytes = bytes
  }

  fun getBytes(): ByteArray? = bytes
}
