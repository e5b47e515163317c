/*
 * Serializable request body identifying a battle room to join or leave.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RoomJoinLeaveReq(
    val bizType: Int = 1,
    val battleCanonicalId: String = ""
)
