/*
 * Turns Enter and Dismiss events into a single timed profile admission check and one-shot effects.
 * Enter sets loading, runs the checker under the timeout, clears loading, then maps the result to
 * an OpenProfile, Unavailable, Error or Timeout effect. An admitted profile is kept in
 * PlayerProfileAdmissionStore, and only the token it returns travels in the effect. Dismiss
 * cancels the running check and emits Close. The admissionJob field and the loading flag together
 * stop a second check from starting.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.data.domain.PlayerProfileAdmissionChecker
import com.brivirio.billiard.feature.data.domain.PlayerProfileAdmissionResult
import com.brivirio.billiard.feature.data.domain.PlayerProfileAdmissionStore

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class PlayerProfileAdmissionViewModel(
    private val checker: PlayerProfileAdmissionChecker,
) : MviViewModel<PlayerProfileAdmissionUiState, PlayerProfileAdmissionUiEvent, PlayerProfileAdmissionUiEffect>(
    initialState = PlayerProfileAdmissionUiState(),
) {
    /**
     * Holds the running check so that dismiss can cancel it and enter can refuse to start another
     * while it is active.
     */
    private var admissionJob: Job? = null

    override fun onEvent(event: PlayerProfileAdmissionUiEvent) {
        when (event) {
            is PlayerProfileAdmissionUiEvent.Enter -> enter(event.playerId)
            PlayerProfileAdmissionUiEvent.Dismiss -> dismiss()
        }
    }

    /**
     * 发起资料裁决。
     *
     * 同一时间只允许一个裁决任务执行；缺少 id 时直接提示不可用。
     */
    private fun enter(playerId: String) {
        // If either guard is true, the new Enter is dropped rather than queued.
        if (admissionJob?.isActive == true || state.value.loading) return

        // A blank id never reaches the checker and never sets loading; Unavailable is reported
        // right away.
        if (playerId.isBlank()) {
            viewModelScope.launch {
                sendEffect(PlayerProfileAdmissionUiEffect.Unavailable)
            }
            return
        }

        admissionJob = viewModelScope.launch {
            setState { copy(loading = true) }
            val result = try {
                withTimeoutOrNull(PLAYER_PROFILE_ADMISSION_TIMEOUT_MILLIS) {
                    checker.check(playerId)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                PlayerProfileAdmissionResult.Failure(AppError.Unknown)
            }
            setState { copy(loading = false) }

            when (result) {
                is PlayerProfileAdmissionResult.Admitted -> {
                    sendEffect(
                        PlayerProfileAdmissionUiEffect.OpenProfile(
                            playerId = playerId,
                            admissionToken = PlayerProfileAdmissionStore.put(result.profile),
                        ),
                    )
                }

                PlayerProfileAdmissionResult.Unavailable -> {
                    sendEffect(PlayerProfileAdmissionUiEffect.Unavailable)
                }

                is PlayerProfileAdmissionResult.Failure -> {
                    sendEffect(PlayerProfileAdmissionUiEffect.Error(result.error))
                }

                // withTimeoutOrNull returns null when check has not finished within 10_000 ms.
                null -> {
                    sendEffect(PlayerProfileAdmissionUiEffect.Timeout)
                }
            }
        }
    }

    private fun dismiss() {
        // Cancelling skips the loading reset inside the job, so loading is cleared here instead.
        admissionJob?.cancel()
        setState { copy(loading = false) }
        viewModelScope.launch {
            sendEffect(PlayerProfileAdmissionUiEffect.Close)
        }
    }

    companion object {
        fun factory(repository: DataRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                PlayerProfileAdmissionViewModel(PlayerProfileAdmissionChecker(repository))
            }
        }
    }
}
