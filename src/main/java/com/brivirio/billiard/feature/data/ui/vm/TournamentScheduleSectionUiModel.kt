package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.component.BilliardMatchBattleGroupUiModel

/** 按日期聚合的赛程区块。 */
data class TournamentScheduleSectionUiModel(
    val dateKey: String,
    val dateLabel: String,
    val groups: List<BilliardMatchBattleGroupUiModel>
)
