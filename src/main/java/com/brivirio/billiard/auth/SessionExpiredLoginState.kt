/*
 * Drives the one-shot flow from an expired session to the login screen and back to a saved main
 * tab, as a lock-free state machine held in one AtomicReference. The phases only move forward:
 * idle to pending when markSessionExpired saves the tab, pending to opened through
 * consumeOpenRequest or markLoginAlreadyVisible, then opened to redirecting when
 * consumeMainRedirect hands the tab back. Each step is a compare-and-set retry loop, so when
 * callers race only one of them performs a given step, and reset is the only way back to idle.
 */
package com.brivirio.billiard.auth

import com.brivirio.billiard.MainTabDestination
import java.util.concurrent.atomic.AtomicReference

class SessionExpiredLoginState {
    private val state = AtomicReference<LoginSnapshot>(
        LoginSnapshot(
            phase = STATE_IDLE,
            returnDestination = MainTabDestination.News,
        ),
    )

    fun markSessionExpired(returnDestination: MainTabDestination) {
        while (true) {
            val current = state.get()
            // A second expiry while a flow is already under way is ignored, so the first saved tab
            // wins.
            if (current.phase != STATE_IDLE) {
                return
            }
            val next = LoginSnapshot(
                phase = STATE_PENDING,
                returnDestination = returnDestination,
            )
            if (state.compareAndSet(current, next)) {
                return
            }
        }
    }

    /**
     * Returns true only to the caller that moved pending to opened; any later call returns false
     * until the next expiry.
     */
    fun consumeOpenRequest(): Boolean =
        moveTo(expectedPhase = STATE_PENDING, nextPhase = STATE_OPENED)

    fun markLoginAlreadyVisible() {
        moveTo(expectedPhase = STATE_PENDING, nextPhase = STATE_OPENED)
    }

    fun consumeMainRedirect(): MainTabDestination? {
        while (true) {
            val current = state.get()
            if (current.phase != STATE_OPENED) {
                return null
            }
            val next = current.copy(phase = STATE_REDIRECTING)
            if (state.compareAndSet(current, next)) {
                // Returns the tab from the snapshot that was swapped out. The phase stays
                // redirecting, so repeat calls return null until reset.
                return current.returnDestination
            }
        }
    }

    fun reset() {
        state.set(
            LoginSnapshot(
                phase = STATE_IDLE,
                returnDestination = MainTabDestination.News,
            ),
        )
    }

    internal fun isPendingForTest(): Boolean = state.get().phase == STATE_PENDING

    private fun moveTo(expectedPhase: Int, nextPhase: Int): Boolean {
        while (true) {
            val current = state.get()
            if (current.phase != expectedPhase) {
                return false
            }
            val next = current.copy(phase = nextPhase)
            if (state.compareAndSet(current, next)) {
                return true
            }
        }
    }

    private data class LoginSnapshot(
        val phase: Int,
        val returnDestination: MainTabDestination,
    )

    private companion object {
        const val STATE_IDLE = 0
        const val STATE_PENDING = 1
        const val STATE_OPENED = 2
        const val STATE_REDIRECTING = 3
    }
}
