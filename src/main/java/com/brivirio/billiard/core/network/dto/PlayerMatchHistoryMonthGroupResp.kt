package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/** 历史赛程：按月分组（monthLabel 为展示用） */
@Serializable
data class PlayerMatchHistoryMonthGroupResp(
    val battleMonth: String = "",
    val monthLabel: String = "",
    val battles: List<MatchScheduleItemResp> = emptyList(),
)
