/*
 * Serializable request payload holding six optional integer notification settings, each defaulting
 * to null.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Under default Json settings, properties left at their null default are omitted from the encoded
 * output.
 */
@Serializable
data class UpdateNotificationSettingReq(
    val appPushNotify: Int? = null,
    val myAppointmentNotify: Int? = null,
    val replyToMeNotify: Int? = null,
    val notificationTimeLimit: Int? = null,
    val doNotDisturbTimeType: Int? = null,
    val notificationSound: Int? = null
)
