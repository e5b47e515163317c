package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.mvi.UiEffect

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TournamentRegulationViewModel(
    private val tournamentId: String,
    private val repository: DataRepository,
) : MviViewModel<TournamentRegulationUiState, TournamentRegulationUiEvent, UiEffect>(TournamentRegulationUiState()) {
    override fun onEvent(event: TournamentRegulationUiEvent) {
        when (event) {
            TournamentRegulationUiEvent.Enter -> load(force = false)
            TournamentRegulationUiEvent.Retry -> load(force = true)
        }
    }

    private fun load(force: Boolean) {
        val current = state.value
        // A load already in flight blocks any new one, including Retry.
        if (current.isLoading) return
        // Enter does nothing after any finished load, success or failure; only Retry reloads.
        if (!force && current.hasLoaded) return
        if (tournamentId.isBlank()) {
            // hasLoaded is set so the error shows and a later Enter won't reload.
            setState { it.copy(isLoading = false, error = AppError.Biz("biz_invalid_tournament_id"), hasLoaded = true) }
            return
        }
        // Clearing the error hides the previous failure while the retry runs.
        setState { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.loadEventRegulationDetail(tournamentId)) {
                is AppResult.Success -> {
                    // Parsing runs off the main thread
                    val segments = withContext(Dispatchers.Default) {
                        parseRegulationSegments(result.value)
                    }
                    setState { it.copy(isLoading = false, error = null, hasLoaded = true, segments = segments) }
                }
                is AppResult.Failure -> {
                    // A failure keeps any earlier segments; only the error and flags change.
                    setState { it.copy(isLoading = false, error = result.error, hasLoaded = true) }
                }
            }
        }
    }

    companion object {
        fun factory(
            tournamentId: String,
            repository: DataRepository,
        ): ViewModelProvider.Factory {
            // Supplies tournamentId and repository, since the ViewModel has no no-argument
            // constructor.
            return viewModelFactory {
                initializer { TournamentRegulationViewModel(tournamentId, repository) }
            }
        }
    }
}
