/*
 * Holds one compile-time flag, cancelNotificationsOnOpen, fixed to true.
 */
package com.brivirio.billiard.push

internal object LauncherBadgePolicy {
    const val cancelNotificationsOnOpen = true
}
