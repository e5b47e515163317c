/*
 * Returned by openSession; its id is the session id that the other repository calls take.
 */
package com.brivirio.billiard.core.data.repository

data class ChatRoomSessionHandle(
    val id: Long,
    val matchId: String,
    val timGroupId: String,
    val roomId: String = "",
)
