/*
 * Keeps the hide-ended-match-score toggle in step between screen state and MineRepository. State
 * starts with the toggle on. Only Load replaces that with the stored value, so the screen should
 * send Load first. The companion factory supplies the repository.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.data.repository.MineRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel

/**
 * “比赛设置”页面 ViewModel；负责读取和持久化隐藏成绩开关。
 */
class MatchSettingsViewModel(
    private val repository: MineRepository,
) : MviViewModel<MatchSettingsUiState, MatchSettingsUiEvent, MatchSettingsUiEffect>(
    MatchSettingsUiState(),
) {
    override fun onEvent(event: MatchSettingsUiEvent) {
        when (event) {
            MatchSettingsUiEvent.Load ->
                setState {
                    copy(hideEndedMatchScore = repository.isHideEndedMatchScoreEnabled)
                }

            is MatchSettingsUiEvent.SetHideEndedMatchScore -> {
                // The value is persisted before state is updated, so the state shown always
                // matches what was written.
                repository.isHideEndedMatchScoreEnabled = event.enabled
                setState { copy(hideEndedMatchScore = event.enabled) }
            }
        }
    }

    companion object {
        /** 构造 ViewModelProvider.Factory，注入仓库依赖。 */
        fun factory(repository: MineRepository): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    MatchSettingsViewModel(repository)
                }
            }
    }
}
