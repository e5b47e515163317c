/*
 * Drives the player rank history screen. Events from the view become either a back-navigation
 * effect or a load of rank groups for one player and year from the repository. Each load result is
 * written back into state with hasLoaded set, so a later Enter does not fetch again. The shared
 * loadJob lets a newer request cancel one that is still running. The year list and the initial
 * selected year both come from currentYear at construction.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Calendar

class PlayerRankHistoryViewModel(
    private val repository: DataRepository,
    playerId: String,
    playerName: String,
    avatarUrl: String,
    currentYear: Int = Calendar.getInstance().get(Calendar.YEAR)
) : MviViewModel<PlayerRankHistoryUiState, PlayerRankHistoryUiEvent, PlayerRankHistoryUiEffect>(
    PlayerRankHistoryUiState(
        playerId = playerId,
        playerName = playerName,
        avatarUrl = avatarUrl,
        availableYears = buildSeasonYears(currentYear),
        selectedYear = currentYear
    )
) {
    /**
     * Holds only the latest load, which is cancelled before a new one starts.
     */
    private var loadJob: Job? = null

    override fun onEvent(event: PlayerRankHistoryUiEvent) {
        when (event) {
            PlayerRankHistoryUiEvent.Enter -> load(force = false)
            PlayerRankHistoryUiEvent.BackClick -> emitEffect(PlayerRankHistoryUiEffect.NavigateBack)
            PlayerRankHistoryUiEvent.Retry -> load(force = true)
            is PlayerRankHistoryUiEvent.SelectYear -> {
                // Picking the year already selected does nothing, so no refetch happens.
                if (event.year == state.value.selectedYear) return
                // Clearing hasLoaded keeps isEmptySuccess false while the new year's groups load.
                setState { copy(selectedYear = event.year, hasLoaded = false) }
                load(force = true)
            }
        }
    }

    private fun load(force: Boolean) {
        val snapshot = state.value
        // Without force, a finished load or one still running is reused; Retry and year changes
        // pass force to skip both checks.
        if (!force && snapshot.hasLoaded) return
        if (!force && loadJob?.isActive == true) return
        val playerId = snapshot.playerId
        // A blank id becomes a business error and is marked loaded without calling the repository,
        // so a later Enter does not try again.
        if (playerId.isBlank()) {
            setState {
                copy(
                    loading = false,
                    error = AppError.Biz("invalid_player"),
                    hasLoaded = true
                )
            }
            return
        }
        loadJob?.cancel()
        setState { copy(loading = true, error = null) }
        // The year is read before launch, so the request uses the selection at call time.
        val year = state.value.selectedYear
        loadJob = viewModelScope.launch {
            when (val result = repository.loadPlayerRankHistory(playerId, year)) {
                is AppResult.Failure -> setState {
                    copy(
                        loading = false,
                        error = result.error,
                        hasLoaded = true
                    )
                }

                is AppResult.Success -> setState {
                    // Groups are replaced only on success; on failure the previous groups stay in
                    // state next to the error.
                    copy(
                        groups = result.value,
                        loading = false,
                        error = null,
                        hasLoaded = true
                    )
                }
            }
        }
    }

    private fun emitEffect(effect: PlayerRankHistoryUiEffect) {
        viewModelScope.launch {
            sendEffect(effect)
        }
    }

    companion object {
        /**
         * Counts down from currentYear, e.g. Y with the default count gives [Y, Y-1, Y-2]; a count
         * of 0 gives an empty list.
         */
        fun buildSeasonYears(currentYear: Int, count: Int = 3): List<Int> =
            (0 until count).map { currentYear - it }

        fun factory(
            repository: DataRepository,
            playerId: String,
            playerName: String,
            avatarUrl: String
        ): ViewModelProvider.Factory = viewModelFactory {
            // currentYear is not passed here, so the calendar year default applies.
            initializer {
                PlayerRankHistoryViewModel(
                    repository = repository,
                    playerId = playerId,
                    playerName = playerName,
                    avatarUrl = avatarUrl
                )
            }
        }
    }
}
