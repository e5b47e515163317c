/*
 * Two values naming a pending notification change: enable or disable.
 */
package com.brivirio.billiard.feature.mine.ui.vm

enum class PendingNotificationAction {
    Enable,
    Disable,
}
