package com.obvivia

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest

/**
 * One instance per task, so progress reports carry the task they belong to.
 */
internal class UploadProgressCallback(private val task: ByteUploadTask) :
  OSSProgressCallback<PutObjectRequest> {
  override fun onProgress(req: PutObjectRequest, cs: Long, total: Long) {
    this.forwardProgress(req, cs, total)
  }

  fun forwardProgress(req: PutObjectRequest, cs: Long, total: Long) {
    OssUploader.notifyProgress(task, req, cs, total)
  }
}
