/*
 * Turns each incoming Firebase Cloud Messaging push into a system notification, taking title and
 * body from the notification payload first, then the data map, then fixed Russian defaults.
 */
package store.q05.adbactivator

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class UpdatePushService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val title = message.notification?.title
            ?: data["title"]
            ?: "Доступно обновление ADB Activator"
        val body = message.notification?.body
            ?: data["body"]
            ?: "Новая версия уже доступна в Demo Market."
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "adb-activator-updates"
        // Registering a channel whose ID already exists leaves it in place, so calling this on
        // every message just makes sure the channel exists before notify.
        manager.createNotificationChannel(
            NotificationChannel(
                channelId,
                "Обновления ADB Activator",
                NotificationManager.IMPORTANCE_DEFAULT,
            ),
        )
        val notification = Notification.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(title)
            .setContentText(body)
            .build()
        // The fixed ID 1 makes each new push replace the previous notification instead of
        // stacking.
        manager.notify(1, notification)
    }
}
