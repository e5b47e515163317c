package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState

/**
 * 设置状态；目前仅管理“隐藏已结束比赛成绩”开关。
 */
data class MatchSettingsUiState(
    val hideEndedMatchScore: Boolean = true,
) : UiState
