/*
 * Groups historical rank entries under one game type and its name.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerHistoryRankGroup(
    val gameType: String,
    val gameTypeName: String,
    val rankItems: List<PlayerHistoryRankItem>
)
