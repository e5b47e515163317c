/*
 * Decides whether a player profile can be opened by loading it from DataRepository and mapping the
 * outcome onto PlayerProfileAdmissionResult. Blank ids return Unavailable without calling the
 * repository, successful loads admit only named profiles, and failures become either Unavailable
 * or a Failure carrying the error.
 */
package com.brivirio.billiard.feature.data.domain

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository

class PlayerProfileAdmissionChecker(
    private val repository: DataRepository
) {

    suspend fun check(playerId: String): PlayerProfileAdmissionResult =
        if (playerId.isBlank()) {
            PlayerProfileAdmissionResult.Unavailable
        } else {
            when (val result = repository.loadPlayerProfile(playerId)) {
                is AppResult.Success -> {
                    // A missing profile or one with a blank name counts as unavailable, not admitted.
                    val profile = result.value
                    if (profile == null || profile.name.isBlank()) {
                        PlayerProfileAdmissionResult.Unavailable
                    } else {
                        PlayerProfileAdmissionResult.Admitted(profile)
                    }
                }
                is AppResult.Failure -> {
                    // Only a Biz error with exactly this message means unavailable; the safe cast
                    // gives null for non-Biz errors, so those and any other Biz message fall
                    // through to Failure for the caller to handle.
                    if ((result.error as? AppError.Biz)?.message ==
                        "biz_player_profile_unavailable"
                    ) {
                        PlayerProfileAdmissionResult.Unavailable
                    } else {
                        PlayerProfileAdmissionResult.Failure(result.error)
                    }
                }
            }
        }
}
