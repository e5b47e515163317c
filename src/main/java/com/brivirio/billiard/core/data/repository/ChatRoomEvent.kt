/*
 * Chat room events, either a received message or a connection state change, each tagged with the
 * id of the session it belongs to.
 */
package com.brivirio.billiard.core.data.repository

sealed interface ChatRoomEvent {
    val sessionId: Long

    data class MessageReceived(
        override val sessionId: Long,
        val message: MatchChatMessage,
    ) : ChatRoomEvent

    data class StateChanged(
        override val sessionId: Long,
        val state: ChatConnectionState,
    ) : ChatRoomEvent
}
