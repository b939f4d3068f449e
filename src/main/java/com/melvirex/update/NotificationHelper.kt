/*
 * Holds the latest update push message and turns it into a system notification when show is
 * called: process stores the message in a companion field, and show reads it, checks version and
 * interval, posts the notification, then records the time and clears the message. A message is
 * cleared only after it has been posted, so one that fails a check stays pending for the next call
 * to show. The time of the last post is kept in Prefs under SHOWN_KEY and is what the interval is
 * measured from.
 */
package com.melvirex.update

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.android.absbase.AppContext
import com.android.absbase.utils.Prefs
import com.melvirex.broadcast.PushManager.PushMessage
import com.melvirex.broadcast.PushManager.PushMessage.UpdateKeys

/**
 * The "update" push message as a notification: a newer version than the installed one is offered
 * with its text and the store url, at most once per show interval (minutes).
 */
class NotificationHelper private constructor() {

    fun show(context: Context) {
        val msg = pending ?: return
        val keys = UpdateKeys.VALUES
        // A message without the version key reads as 0, so it is skipped whenever the installed
        // version code is 0 or more.
        if (msg.getInt(keys.versionKey, 0) <= AppContext.getVersionCode()) return
        val now = System.currentTimeMillis()
        // Minutes to milliseconds: 30 gives 1,800,000 ms; a missing key gives 0, so the time check
        // below never blocks.
        val intervalMs = msg.getInt(keys.showIntervalKey, 0) * 60_000L
        // With no recorded post the stored time is 0, so now minus 0 exceeds any interval and the
        // first message is always shown.
        if (now - Prefs.get().getLong(SHOWN_KEY, 0L) < intervalMs) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android O a notification must name a channel; creating a channel whose id already
        // exists does not add a second one.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, CHANNEL)
        } else {
            @Suppress("DEPRECATION") Notification.Builder(context)
        }
        // A missing url key gives an empty string, which is parsed as it is.
        val open = Intent(Intent.ACTION_VIEW, Uri.parse(msg.getString(keys.urlKey, "")))
        // A forcible update is ongoing, so the user cannot swipe it away; auto-cancel still
        // removes it once tapped.
        builder.setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(msg.getTitle())
            .setContentText(msg.getBody())
            .setOngoing(msg.getBoolean(keys.forciblyKey, false))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
        // One fixed id, so a later update notification replaces the earlier one.
        manager.notify(NOTIFICATION_ID, builder.build())
        Prefs.get().putLong(SHOWN_KEY, now)
        pending = null
    }

    companion object {
        private const val CHANNEL = "update"
        private const val NOTIFICATION_ID = 0x0ad0
        private const val SHOWN_KEY = "update_notification_shown"
        private var pending: PushMessage? = null

        val instance = NotificationHelper()

        /** Keeps the update message for the next show. */
        fun process(msg: PushMessage) {
            pending = msg
        }
    }
}
