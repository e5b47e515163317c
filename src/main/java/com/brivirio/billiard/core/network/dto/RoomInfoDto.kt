/*
 * Holds a room's identifiers, status and join flag decoded from JSON, with defaults for absent
 * keys.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RoomInfoDto(
    val roomId: String = "",
    val timGroupId: String = "",
    val status: Int = 0,
    val canJoin: Boolean = false
)
