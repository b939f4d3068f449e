/*
 * Runs a service that nothing can bind to, started through ServiceUtils and stopped with
 * Context.stopService via the companion helpers. Its lifecycle overrides only pass through to
 * BaseService. The notification channel and the notification id both come from one channel-id
 * constant, so they stay paired.
 */
package com.huawei.compat.service

import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.android.absbase.service.BaseService
import com.android.absbase.utils.ServiceUtils

class HWIAPService : BaseService() {
    companion object {
        private const val CHANNEL_ID = "hw_iap_s"
        fun start(context: Context) {
            ServiceUtils.startService(context, Intent(context, HWIAPService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, HWIAPService::class.java))
        }
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun getNotificationChannel(): NotificationChannel {
        return getNotificationChannelImpl(CHANNEL_ID)
    }

    /**
     * String.hashCode is deterministic, so the same id comes back on every run and every start.
     */
    override fun getNotificationId(): Int = CHANNEL_ID.hashCode()

    /**
     * Returning null refuses all binding, so the service can only be started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
