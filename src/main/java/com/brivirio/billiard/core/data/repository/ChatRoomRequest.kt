/*
 * Input to openSession; roomId defaults to empty, and realtime is allowed unless set false.
 */
package com.brivirio.billiard.core.data.repository

data class ChatRoomRequest(
    val matchId: String,
    val timGroupId: String,
    val roomId: String = "",
    val allowRealtime: Boolean = true,
)
