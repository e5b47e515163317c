/*
 * Describes one login session row for display, keyed by its session id.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.format.RelativeTime

data class LoginDeviceUiModel(
    val sessionId: String,
    val displayName: String,
    val lastActiveTime: RelativeTime,
    val currentDevice: Boolean,
)
