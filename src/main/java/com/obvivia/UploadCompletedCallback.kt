/*
 * Bridges the SDK's completion callback for one put-object request back to OssUploader, passing
 * along the ByteUploadTask it was created for. Success and failure each go through a public
 * forward method that calls notifySuccess or notifyFailure, so listener calls and counter
 * bookkeeping stay in one place.
 */
package com.obvivia

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

class UploadCompletedCallback internal constructor(private val task: ByteUploadTask) :
  OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
  override fun onFailure(req: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
    this.forwardFailure(req, clientExcepion, serviceException)
  }

  override fun onSuccess(req: PutObjectRequest, result: PutObjectResult) {
    this.forwardSuccess(req, result)
  }

  fun forwardSuccess(req: PutObjectRequest, result: PutObjectResult) {
    OssUploader.notifySuccess(task, req, result)
  }

  fun forwardFailure(req: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
    OssUploader.notifyFailure(task, req, clientExcepion, serviceException)
  }
}
