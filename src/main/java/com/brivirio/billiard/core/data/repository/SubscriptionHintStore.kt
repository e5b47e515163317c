/*
 * Keeps one-time flags in StorageService so the player-follow and match-reservation hints each
 * show once until reset. The first consume call returns true and marks the flag shown, and reset
 * clears it so the next consume returns true again. The methods are synchronized so two callers
 * can't both see the first showing.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.storage.StorageService

class SubscriptionHintStore(private val storage: StorageService) {
    @Synchronized
    fun consumePlayerFollowHint(): Boolean {
        return consume(KEY_PLAYER_FOLLOW_HINT_SHOWN)
    }

    @Synchronized
    fun resetPlayerFollowHint() {
        reset(KEY_PLAYER_FOLLOW_HINT_SHOWN)
    }

    @Synchronized
    fun consumeMatchReservationHint(): Boolean {
        return consume(KEY_MATCH_RESERVATION_HINT_SHOWN)
    }

    @Synchronized
    fun resetMatchReservationHint() {
        reset(KEY_MATCH_RESERVATION_HINT_SHOWN)
    }

    // Returns true only the first time; a failed read counts as already shown
    private fun consume(key: String): Boolean {
        val alreadyShown = runCatching {
            storage.getBoolean(key, false)
        }.getOrDefault(true)
        if (alreadyShown) {
            return false
        }
        // A failed write is ignored, so the hint still shows now and may show again later.
        runCatching {
            storage.putBoolean(key, true)
        }
        return true
    }

    private fun reset(key: String) {
        runCatching {
            storage.putBoolean(key, false)
        }
    }

    private companion object {
        const val KEY_PLAYER_FOLLOW_HINT_SHOWN = "key_player_follow_hint_shown"
        const val KEY_MATCH_RESERVATION_HINT_SHOWN = "key_match_reservation_hint_shown"
    }
}
