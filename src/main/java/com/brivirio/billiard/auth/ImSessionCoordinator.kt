/*
 * Launches two coroutines on start: one connects for the current generation right away, and the
 * other reacts to each auth event. Each event except ProfileUpdated increments the shared
 * AtomicLong, passes the new value to onSessionInvalidated and clears the repository, and only
 * LoginSuccess then reconnects. connectIfAllowed rechecks the generation around each suspending
 * step, so only the newest session reaches afterConnect.
 */
package com.brivirio.billiard.auth

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.auth.AuthSessionEvent
import com.brivirio.billiard.core.common.auth.AuthSessionEvents
import com.brivirio.billiard.core.data.repository.ChatRoomRepository
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Keeps the chat connection of the shared ChatRoomRepository in step with auth session events.
 * Every login, logout, expiry or forced logout bumps a session generation, so a connect attempt
 * that started for an older session never completes its follow-up work.
 */
class ImSessionCoordinator(
    private val chatRoomRepository: ChatRoomRepository,
    private val canConnect: () -> Boolean = { true },
    private val beforeConnect: suspend () -> Boolean = { true },
    private val afterConnect: suspend (Long) -> Unit = {},
    private val onSessionInvalidated: suspend (Long) -> Unit = {},
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    // Starts at 0 and is only ever incremented; both coroutines read it without a lock.
    private val sessionGeneration = AtomicLong(0)

    fun start() {
        // Read before launching, so an event that arrives before the connect coroutine runs makes
        // this attempt stale.
        val initialGeneration = sessionGeneration.get()
        scope.launch {
            connectIfAllowed(initialGeneration)
        }

        scope.launch {
            // Events are handled one at a time, so the connect after a LoginSuccess holds back
            // later events until it returns.
            AuthSessionEvents.events.collect { event ->
                when (event) {
                    AuthSessionEvent.LoginSuccess -> {
                        val generation = sessionGeneration.incrementAndGet()
                        onSessionInvalidated(generation)
                        chatRoomRepository.clearForAuthChange()
                        connectIfAllowed(generation)
                    }

                    AuthSessionEvent.LogoutSuccess,
                    AuthSessionEvent.SessionExpired,
                    AuthSessionEvent.ForcedLogout -> {
                        val generation = sessionGeneration.incrementAndGet()
                        onSessionInvalidated(generation)
                        chatRoomRepository.clearForAuthChange()
                    }

                    // Profile updates leave the generation unchanged, so a connect already under
                    // way carries on.
                    AuthSessionEvent.ProfileUpdated -> {
                        chatRoomRepository.updateCurrentUserProfile()
                    }
                }
            }
        }
    }

    private suspend fun connectIfAllowed(expectedGeneration: Long) {
        // Example: start captures 0 and a LogoutSuccess moves the generation to 1, so 0 != 1
        // returns before canConnect is called.
        if (expectedGeneration != sessionGeneration.get() || !canConnect()) return
        if (!beforeConnect()) return
        // beforeConnect can suspend, so the generation is checked again after it.
        if (expectedGeneration != sessionGeneration.get()) return
        val result = chatRoomRepository.connectAccount()
        // A failed connect, or an event during connectAccount, skips afterConnect.
        if (result is AppResult.Success && expectedGeneration == sessionGeneration.get()) {
            afterConnect(expectedGeneration)
        }
    }
}
