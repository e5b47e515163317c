/*
 * Which settings screen opened, or Failed if neither could start.
 */
package com.brivirio.billiard.core.ui.permission

enum class NotificationSettingsOpenResult {
    NotificationSettings,
    ApplicationDetails,
    Failed,
}
