/*
 * Immutable chat message record; defaults cover sender, delivery status and timing, so only id,
 * userName and content must be supplied.
 */
package com.brivirio.billiard.core.data.repository

data class MatchChatMessage(
    val id: String,
    val userName: String,
    val content: String,
    val senderId: String = "",
    val senderAvatarUrl: String = "",
    val serverMessageId: String? = null,
    val isMine: Boolean = false,
    val sendStatus: MatchChatSendStatus = MatchChatSendStatus.Sent,
    val sentAtSeconds: Long = 0L,
    val imSequence: Long = 0L
)
