/*
 * Runs an admission check before a match detail screen opens and turns the outcome into UI state
 * and one-shot effects. An Enter event starts a check unless the same match id and live flag were
 * already entered. A Dismiss event drops any pending check and emits Close. Each check cancels the
 * previous job, sets loading, and calls the checker under a timeout. Results apply only while
 * their token and match id are still current, and an admitted payload is handed to the store,
 * whose returned key travels with the OpenDetail effect.
 */
package com.brivirio.billiard.feature.match.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionChecker
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionResult
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A checker call that runs longer than this yields null, which is then treated as
 * Failure(AppError.Network).
 */
private const val ADMISSION_TIMEOUT_MILLIS = 10_000L

@HiltViewModel
class MatchDetailAdmissionViewModel @Inject constructor(
    private val checker: MatchDetailAdmissionChecker,
    private val store: MatchDetailAdmissionStore,
) : MviViewModel<MatchDetailAdmissionUiState, MatchDetailAdmissionUiEvent, MatchDetailAdmissionUiEffect>(
    MatchDetailAdmissionUiState(),
) {
    /**
     * These three fields together filter out repeated Enter events for the same match and live
     * flag.
     */
    private var currentHasLive: Boolean? = null
    private var entered = false
    private var requestJob: Job? = null

    // Bumped on every new check or dismiss so stale results are dropped.
    private var requestToken = 0L
    private var currentMatchId = ""

    override fun onEvent(event: MatchDetailAdmissionUiEvent) {
        when (event) {
            is MatchDetailAdmissionUiEvent.Enter -> {
                // Example: Enter("m1", true) sent twice starts one check, while a later
                // Enter("m1", false) starts a new one.
                if (entered && currentMatchId == event.matchId && currentHasLive == event.hasLive) return
                entered = true
                currentMatchId = event.matchId
                currentHasLive = event.hasLive
                checkAdmission()
            }
            MatchDetailAdmissionUiEvent.Dismiss -> {
                // Bumping the token makes isCurrent false for a job whose result arrives before
                // its cancellation takes effect.
                requestToken += 1L
                requestJob?.cancel()
                viewModelScope.launch { sendEffect(MatchDetailAdmissionUiEffect.Close) }
            }
        }
    }

    private fun checkAdmission() {
        val matchId = currentMatchId
        // Captured before launch, so a later Enter or Dismiss makes this job's result stale.
        val token = ++requestToken
        requestJob?.cancel()
        setState { copy(loading = true, error = null) }
        requestJob = viewModelScope.launch {
            val result = withTimeoutOrNull(ADMISSION_TIMEOUT_MILLIS) {
                checker.checkWithJoinAndTabs(matchId, currentHasLive)
            } ?: MatchDetailAdmissionResult.Failure(AppError.Network)
            when (result) {
                is MatchDetailAdmissionResult.Admitted -> {
                    // The check comes before store.put, so stale payloads are never stored or
                    // opened.
                    if (!isCurrent(token, matchId)) return@launch
                    val sessionKey = store.put(result.payload)
                    setState { copy(loading = false) }
                    sendEffect(MatchDetailAdmissionUiEffect.OpenDetail(matchId, sessionKey))
                }
                MatchDetailAdmissionResult.Unavailable -> {
                    if (!isCurrent(token, matchId)) return@launch
                    setState { copy(loading = false) }
                    sendEffect(MatchDetailAdmissionUiEffect.NoLive)
                }
                is MatchDetailAdmissionResult.Failure -> {
                    if (!isCurrent(token, matchId)) return@launch
                    setState { copy(loading = false, error = result.error) }
                    sendEffect(MatchDetailAdmissionUiEffect.Error(result.error))
                }
            }
        }
    }

    private fun isCurrent(token: Long, matchId: String): Boolean =
        token == requestToken && matchId == currentMatchId
}
