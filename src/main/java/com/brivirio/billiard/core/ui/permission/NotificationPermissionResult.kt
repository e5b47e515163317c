/*
 * Outcomes of checking or requesting the notification permission for callers.
 */
package com.brivirio.billiard.core.ui.permission

enum class NotificationPermissionResult {
    Granted,
    Denied,
    RequiresSettings,
}
