/*
 * Holds the user's push notification switches and do-not-disturb window, with every switch on by
 * default. It also derives a copy that matches the system notification permission.
 */
package com.brivirio.billiard.core.data.repository

data class PushSettings(
    val appPushEnabled: Boolean = true,
    val bookingEnabled: Boolean = true,
    val replyEnabled: Boolean = true,
    val nightModeEnabled: Boolean = true,
    val doNotDisturbTime: String = "23:00-07:00",
    val soundEnabled: Boolean = true,
    val inAppPushEnabled: Boolean = true,
) {
    // When system notifications are off, every switch is turned off; the do-not-disturb time is kept.
    fun alignWithSystemNotifications(enabled: Boolean): PushSettings {
        return if (enabled) {
            // Turning on restores only appPushEnabled; the other switches keep their values, so
            // any that a disabled pass cleared stay off.
            copy(appPushEnabled = true)
        } else {
            copy(
                appPushEnabled = false,
                bookingEnabled = false,
                replyEnabled = false,
                nightModeEnabled = false,
                soundEnabled = false,
                inAppPushEnabled = false,
            )
        }
    }
}
