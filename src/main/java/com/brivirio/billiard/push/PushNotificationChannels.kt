/*
 * Registers the app's push notification channels with the system once per process. ensureCreated
 * reads localized strings and asks buildPushNotificationChannelSpecs for channel specs given the
 * running SDK level. It then turns each spec into a badge-showing NotificationChannel and
 * registers it through NotificationManager. A shared flag skips all of this after a full success.
 */
package com.brivirio.billiard.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.brivirio.billiard.R
import java.util.concurrent.atomic.AtomicBoolean

object PushNotificationChannels {
    private val created = AtomicBoolean(false)

    fun ensureCreated(context: Context) {
        if (created.get()) return

        val specs = buildPushNotificationChannelSpecs(
            Build.VERSION.SDK_INT,
            PushNotificationChannelCopy(
                defaultName = context.getString(R.string.push_notification_channel_name),
                defaultDescription = context.getString(R.string.push_notification_channel_description),
                matchSubscriptionName = context.getString(R.string.push_notification_channel_match_subscription_name),
                matchSubscriptionDescription = context.getString(R.string.push_notification_channel_match_subscription_description),
                playerFollowName = context.getString(R.string.push_notification_channel_player_follow_name),
                playerFollowDescription = context.getString(R.string.push_notification_channel_player_follow_description),
            ),
        )
        // Returning before the flag is set means later calls try again; the same holds when
        // NotificationManager is unavailable.
        if (specs.isEmpty()) return

        val notificationManager = context.getSystemService(NotificationManager::class.java) ?: return
        specs.forEach { spec ->
            val channel = NotificationChannel(
                spec.id,
                spec.name,
                spec.importance,
            ).also { channel ->
                channel.description = spec.description
                channel.setShowBadge(true)
            }
            notificationManager.createNotificationChannel(channel)
        }
        // Set only after every channel has been created, so an exception thrown midway leaves it
        // false.
        created.set(true)
    }
}
