/*
 * One event group and its rank number; missing fields default to empty or zero.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlayerHistoryItemResp(
    val eventGroupId: String = "",
    val eventGroupName: String = "",
    val rankNo: Int = 0,
)
