package com.android.absbase.config

import com.android.absbase.AppContext

/**
 * Object storage settings from the manifest's meta-data: oss_endpoint, oss_bucket,
 * oss_access_key_id and oss_access_key_secret.
 */
object OSSConfig {
    private fun setting(name: String): String = AppContext.getMetaData(name) ?: ""

    @JvmStatic
    fun getEndPoint(): String = setting("oss_endpoint")

    @JvmStatic
    fun getBucketName(): String = setting("oss_bucket")

    @JvmStatic
    fun getAccessKeyId(): String = setting("oss_access_key_id")

    @JvmStatic
    fun getAccessKeySecret(): String = setting("oss_access_key_secret")
}
