/*
 * Records the rank number reached within one named event group.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerHistoryRankItem(
    val eventGroupId: String,
    val eventGroupName: String,
    val rankNo: Int
)
