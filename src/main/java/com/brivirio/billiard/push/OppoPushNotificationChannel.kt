/*
 * Builds specs for three push notification channels, each with a fixed id, a caller-supplied name
 * and description, and a set importance.
 */
package com.brivirio.billiard.push

import android.app.NotificationManager

const val PUSH_CHANNEL_ID_DEFAULT = "billiard_push_messages"

const val PUSH_CHANNEL_ID_MATCH_SUBSCRIPTION = "billiard_match_subscription"

const val PUSH_CHANNEL_ID_PLAYER_FOLLOW = "billiard_player_follow"

internal fun buildPushNotificationChannelSpecs(
    sdkInt: Int,
    copy: PushNotificationChannelCopy,
): List<PushNotificationChannelSpec> {
    // Notification channels exist only from API 26, so older SDK levels get an empty list and no
    // channel is described.
    if (sdkInt < 26) return emptyList()
    // Match subscription uses IMPORTANCE_HIGH, while the default and player-follow channels use
    // IMPORTANCE_DEFAULT.
    return listOf(
        PushNotificationChannelSpec(
            id = PUSH_CHANNEL_ID_DEFAULT,
            name = copy.defaultName,
            description = copy.defaultDescription,
            importance = NotificationManager.IMPORTANCE_DEFAULT,
        ),
        PushNotificationChannelSpec(
            id = PUSH_CHANNEL_ID_MATCH_SUBSCRIPTION,
            name = copy.matchSubscriptionName,
            description = copy.matchSubscriptionDescription,
            importance = NotificationManager.IMPORTANCE_HIGH,
        ),
        PushNotificationChannelSpec(
            id = PUSH_CHANNEL_ID_PLAYER_FOLLOW,
            name = copy.playerFollowName,
            description = copy.playerFollowDescription,
            importance = NotificationManager.IMPORTANCE_DEFAULT,
        ),
    )
}
