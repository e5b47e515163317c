/*
 * Implements double-back-to-exit for the main tabs, with every BackPressed and TabChanged event
 * routed through onEvent. The only state is the timestamp of the first back press on News, which
 * opens a confirmation window. A back press on any other tab clears that timestamp and asks the
 * screen to return home. On News, a press inside the window exits; otherwise the press records its
 * time and shows a hint. Effects are sent from viewModelScope coroutines, so onEvent itself never
 * suspends.
 */
package com.brivirio.billiard.ui.vm

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.MainTabDestination
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Inclusive upper bound: a second press exactly 2000 ms after the first still exits.
 */
const val EXIT_CONFIRM_WINDOW_MS = 2_000L

@HiltViewModel
class MainBackViewModel @Inject constructor() :
    MviViewModel<MainBackUiState, MainBackUiEvent, MainBackUiEffect>(
        initialState = MainBackUiState(),
    ) {
    override fun onEvent(event: MainBackUiEvent) {
        when (event) {
            is MainBackUiEvent.BackPressed -> handleBackPressed(event)
            is MainBackUiEvent.TabChanged -> handleTabChanged(event)
        }
    }

    private fun handleBackPressed(event: MainBackUiEvent.BackPressed) {
        if (event.destination != MainTabDestination.News) {
            clearPendingExit()
            emitEffect(MainBackUiEffect.ReturnToHome)
            return
        }

        val firstHomeBackAtMillis = state.value.firstHomeBackAtMillis

        // 只有在首次提示后的 2s 之内再次返回才真正退出，防误触。
        // elapsed < firstMillis 时视为无效记录，重新提示。
        if (firstHomeBackAtMillis != null &&
            event.elapsedRealtimeMillis >= firstHomeBackAtMillis &&
            event.elapsedRealtimeMillis - firstHomeBackAtMillis <= EXIT_CONFIRM_WINDOW_MS
        ) {
            clearPendingExit()
            emitEffect(MainBackUiEffect.ExitApp)
            return
        }

        // Example: a first press at 10000 records 10000. A press at 11500 differs by 1500 and
        // exits. A press at 12500 differs by 2500, lands here, and restarts the window at 12500.
        setState {
            copy(firstHomeBackAtMillis = event.elapsedRealtimeMillis)
        }
        emitEffect(MainBackUiEffect.ShowExitHint)
    }

    private fun handleTabChanged(event: MainBackUiEvent.TabChanged) {
        // Selecting News again keeps the pending timestamp, so the window is not reset.
        if (event.destination != MainTabDestination.News) {
            clearPendingExit()
        }
    }

    private fun clearPendingExit() {
        // When nothing is pending, skip setState to avoid an unneeded state update.
        if (state.value.firstHomeBackAtMillis == null) return
        setState {
            copy(firstHomeBackAtMillis = null)
        }
    }

    private fun emitEffect(effect: MainBackUiEffect) {
        viewModelScope.launch {
            sendEffect(effect)
        }
    }
}
