/*
 * A push event is either a received message or a revoked message's id.
 */
package com.brivirio.billiard.core.im.push

sealed interface ImPushBusinessEvent {
    data class Received(val message: ImPushReceivedMessage) : ImPushBusinessEvent

    data class Revoked(val messageId: String) : ImPushBusinessEvent
}
