/*
 * The lifecycle states of a chat connection; only Failed carries data, an AppError paired with a
 * ChatFailureReason.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError

sealed interface ChatConnectionState {
    data object Idle : ChatConnectionState
    data object Connecting : ChatConnectionState
    data object Reconnecting : ChatConnectionState
    data object Connected : ChatConnectionState
    data class Failed(
        val error: AppError,
        val reason: ChatFailureReason,
    ) : ChatConnectionState
}
