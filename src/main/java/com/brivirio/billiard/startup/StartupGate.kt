/*
 * Runs a startup check one call at a time and publishes the outcome through a read-only StateFlow
 * that starts as Loading. Callers run ensureToken and collect state.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.RepositoryProvider

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object StartupGate {
    private val mutex = Mutex()
    private val _state = MutableStateFlow<StartupGateState>(StartupGateState.Loading)
    val state: StateFlow<StartupGateState> = _state.asStateFlow()

    suspend fun ensureToken() {
        // The mutex serializes overlapping calls, so each run resets state to Loading and ends in
        // Success or Error without interleaving.
        mutex.withLock {
            _state.value = StartupGateState.Loading
            val authRepository = RepositoryProvider.authRepository
            val storageService = RepositoryProvider.storageService
            if (authRepository == null || storageService == null) {
                _state.value = StartupGateState.Error(AppError.Unknown)
                return
            }
            // Only a thrown exception counts as failure. The returned value is ignored, so a false
            // result still reaches Success.
            runCatching {
                authRepository.isAuthenticated()
            }.onFailure {
                _state.value = StartupGateState.Error(AppError.Unknown)
                return
            }
            _state.value = StartupGateState.Success
        }
    }
}
