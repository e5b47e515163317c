package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 单个选手在指定赛事下的比赛分组。
 */
@Serializable
data class PlayerEventBattleGroupResp(
    val playerCanonicalId: String = "",
    val battles: List<BattleScheduleV2ItemResp> = emptyList(),
)
