/*
 * Holds notification preferences as a serializable network payload, using Int values rather than
 * booleans.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Keys missing from decoded input take these defaults, so partial payloads still decode.
 */
@Serializable
data class NotificationSettingDto(
    val appPushNotify: Int = 1,
    val myAppointmentNotify: Int = 1,
    val replyToMeNotify: Int = 1,
    val notificationTimeLimit: Int = 1,
    val doNotDisturbTimeType: Int = 1,
    val doNotDisturbTimeText: String = "",
    val notificationSound: Int = 1,
)
