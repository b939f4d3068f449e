/*
 * Relays SDK progress events for one put-object request to OssUploader.notifyProgress with its
 * ByteUploadTask attached, giving the bytes sent so far and the total size.
 */
package com.obvivia

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest

internal class UploadProgressCallback(private val task: ByteUploadTask) :
  OSSProgressCallback<PutObjectRequest> {
  override fun onProgress(req: PutObjectRequest, currentSize: Long, total: Long) {
    this.forwardProgress(req, currentSize, total)
  }

  fun forwardProgress(req: PutObjectRequest, currentSize: Long, total: Long) {
    OssUploader.notifyProgress(task, req, currentSize, total)
  }
}
