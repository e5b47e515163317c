/*
 * Models events from an instant-messaging session, each tagged with its account ID. Connection
 * changes carry only the account, apart from a failure code. Group text messages also carry
 * message, sender and content details.
 */
package com.brivirio.billiard.core.im

sealed interface TencentImEvent {
    val accountId: String

    data class Connected(override val accountId: String) : TencentImEvent
    data class Connecting(override val accountId: String) : TencentImEvent
    data class ConnectionFailed(
        override val accountId: String,
        val code: Int
    ) : TencentImEvent

    data class KickedOffline(override val accountId: String) : TencentImEvent
    data class UserSigExpired(override val accountId: String) : TencentImEvent
    /**
     * Timestamp and sequence default to 0 when not supplied.
     */
    data class GroupTextMessage(
        override val accountId: String,
        val messageId: String,
        val groupId: String,
        val senderId: String,
        val senderName: String,
        val senderAvatarUrl: String,
        val content: String,
        val timestampSeconds: Long = 0,
        val imSequence: Long = 0
    ) : TencentImEvent
}
