/*
 * Loads one tournament's event timeline from the repository and exposes it as MVI state. Enter
 * starts a load only if none has finished yet, and Retry forces one. Both are ignored while a
 * request is in flight. A blank tournament id ends in an error state without calling the
 * repository. Otherwise the result is either mapped to the UI model or stored as the error.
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
import com.brivirio.billiard.core.ui.mvi.UiEffect
import kotlinx.coroutines.launch

class TournamentTimelineViewModel(
    private val tournamentId: String,
    private val repository: DataRepository,
) : MviViewModel<TournamentTimelineUiState, TournamentTimelineUiEvent, UiEffect>(
    initialState = TournamentTimelineUiState(),
) {

    companion object {
        /**
         * Builds a factory that passes the id and repository into the constructor, since this
         * ViewModel has no no-argument constructor.
         */
        fun factory(
            tournamentId: String,
            repository: DataRepository,
        ): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer {
                    TournamentTimelineViewModel(
                        tournamentId = tournamentId,
                        repository = repository,
                    )
                }
            }
        }
    }

    override fun onEvent(event: TournamentTimelineUiEvent) {
        when (event) {
            TournamentTimelineUiEvent.Enter -> load(force = false)
            TournamentTimelineUiEvent.Retry -> load(force = true)
        }
    }

    private fun load(force: Boolean) {
        val current = state.value
        // A running load always wins. Without force, a finished load (success or failure) is not
        // repeated, so re-entering after an error keeps showing that error until Retry.
        if (current.isLoading || (!force && current.hasLoaded)) {
            return
        }

        if (tournamentId.isBlank()) {
            setState {
                copy(
                    hasLoaded = true,
                    isLoading = false,
                    error = AppError.Biz("biz_invalid_tournament_id"),
                )
            }
            return
        }

        // Loading is set before launching so that an event arriving in the meantime hits the guard
        // above. The previous timeline stays in state while reloading.
        setState {
            copy(
                isLoading = true,
                error = null,
            )
        }

        viewModelScope.launch {
            when (val result = repository.loadEventTimeline(tournamentId)) {
                is AppResult.Success -> {
                    setState {
                        copy(
                            isLoading = false,
                            hasLoaded = true,
                            error = null,
                            timeline = result.value.toUiModel(),
                        )
                    }
                }

                is AppResult.Failure -> {
                    setState {
                        copy(
                            isLoading = false,
                            hasLoaded = true,
                            error = result.error,
                        )
                    }
                }
            }
        }
    }
}
