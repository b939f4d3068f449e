/*
 * Base for services that, on Android O and above, make themselves foreground services as soon as
 * they are created. onCreate calls makeNotificationAndStartForeground, which asks the subclass for
 * a channel, creates it, builds a notification with the app icon and passes it to startForeground
 * under the subclass's id.
 */
package com.android.absbase.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.android.absbase.AppContext

abstract class BaseService : Service() {

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any exception from channel or foreground setup is printed and swallowed, so onCreate
            // still completes.
            try {
                makeNotificationAndStartForeground()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    protected fun makeNotificationAndStartForeground() {
        // Uses the application context when AppContext.get succeeds and falls back to the service
        // itself if it throws.
        val context: Context = try {
            AppContext.get()
        } catch (e: Exception) {
            this
        }
        // If no NotificationManager is returned, the method exits without calling startForeground.
        val manager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        ?: return
        val channel = getNotificationChannel()
        manager.createNotificationChannel(channel)
        val notification = Notification.Builder(context, channel.id)
                .setSmallIcon(context.applicationInfo.icon)
                .build()
        startForeground(getNotificationId(), notification)
    }

    abstract fun getNotificationChannel(): NotificationChannel

    protected fun getNotificationChannelImpl(channelId: String, channelName: String = channelId,
                                             importance: Int = NotificationManager.IMPORTANCE_LOW): NotificationChannel {
        return NotificationChannel(channelId, channelName, importance)
    }

    abstract fun getNotificationId(): Int

    abstract override fun onBind(intent: Intent?): IBinder?

}
