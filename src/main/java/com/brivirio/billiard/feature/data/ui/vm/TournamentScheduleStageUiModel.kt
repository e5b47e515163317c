package com.brivirio.billiard.feature.data.ui.vm

/** 赛程页阶段筛选中的一个阶段。 */
data class TournamentScheduleStageUiModel(val id: String, val name: String)
