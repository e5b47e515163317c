package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.LeaderboardEntry
import com.brivirio.billiard.core.data.repository.LeaderboardType
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Enter loads once, and Retry always reloads. A running load is cancelled before a new one starts.
 */
class OfficialPlayerRankingViewModel(
    private val repository: DataRepository,
) : MviViewModel<
    OfficialPlayerRankingUiState,
    OfficialPlayerRankingUiEvent,
    OfficialPlayerRankingUiEffect,
    >(initialState = OfficialPlayerRankingUiState()) {

    private var loadJob: Job? = null

    override fun onEvent(event: OfficialPlayerRankingUiEvent) {
        when (event) {
            OfficialPlayerRankingUiEvent.Enter -> loadPlayers(force = false)
            OfficialPlayerRankingUiEvent.RetryClicked -> loadPlayers(force = true)
            OfficialPlayerRankingUiEvent.BackClicked -> emitEffect(OfficialPlayerRankingUiEffect.NavigateBack)
            is OfficialPlayerRankingUiEvent.PlayerClicked -> {
                emitEffect(OfficialPlayerRankingUiEffect.OpenPlayerProfile(event.playerId))
            }
        }
    }

    private fun loadPlayers(force: Boolean) {
        val current = state.value
        // Enter is ignored while a load is running or after any finished load, even a failed one.
        // Only Retry passes force and gets past this check.
        if (!force && (current.isLoading || current.hasLoaded)) return
        // Cancelling the old job stops a stale result from overwriting a newer one.
        loadJob?.cancel()
        // The spinner shows only when no players are on screen, so a retry keeps the current list
        // visible.
        setState {
            copy(
                isLoading = players.isEmpty(),
                error = null,
            )
        }
        loadJob = viewModelScope.launch {
            // A failure keeps the previous players and still sets hasLoaded, so a later Enter will
            // not reload.
            when (
                val result = repository.loadLeaderboard(
                    type = LeaderboardType.Player,
                    year = DEFAULT_LEADERBOARD_YEAR,
                )
            ) {
                is AppResult.Success -> setState {
                    copy(
                        players = result.value.filterIsInstance<LeaderboardEntry.Player>(),
                        isLoading = false,
                        error = null,
                        hasLoaded = true,
                    )
                }

                is AppResult.Failure -> setState {
                    copy(
                        isLoading = false,
                        error = result.error,
                        hasLoaded = true,
                    )
                }
            }
        }
    }

    private fun emitEffect(effect: OfficialPlayerRankingUiEffect) {
        // Effects are launched in viewModelScope, so none are sent once the ViewModel is cleared.
        viewModelScope.launch {
            sendEffect(effect)
        }
    }

    companion object {
        const val DEFAULT_LEADERBOARD_YEAR: String = "2026"

        fun factory(repository: DataRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                OfficialPlayerRankingViewModel(repository = repository)
            }
        }
    }
}
