/*
 * Describes one notification channel to create: its id, shown text and importance level.
 */
package com.brivirio.billiard.push

data class PushNotificationChannelSpec(
    val id: String,
    val name: String,
    val description: String,
    val importance: Int,
)
