/*
 * Groups player history items under one game type; missing fields default to empty.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlayerHistoryGroupResp(
    val gameType: String = "",
    val gameTypeName: String = "",
    val rankItems: List<PlayerHistoryItemResp> = emptyList(),
)
