/*
 * Carries localized names and descriptions for three push channels into the channel spec builder.
 */
package com.brivirio.billiard.push

data class PushNotificationChannelCopy(
    val defaultName: String,
    val defaultDescription: String,
    val matchSubscriptionName: String,
    val matchSubscriptionDescription: String,
    val playerFollowName: String,
    val playerFollowDescription: String,
)
