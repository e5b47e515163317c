/*
 * Serializable record of one room chat message with sender details.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding accepts JSON objects missing any key.
 */
@Serializable
data class RoomMessageItemDto(
    val roomMessageId: String = "",
    val roomId: String = "",
    val userId: String = "",
    val nickname: String = "",
    val avatarUrl: String = "",
    val content: String = "",
    val msgType: Int = 0,
    val imMsgSeq: Long = 0,
    val sendTime: String = ""
)
