/*
 * Models the three outcomes of an admission check: an admitted profile, an unavailable player, or
 * a failure carrying its AppError.
 */
package com.brivirio.billiard.feature.data.domain

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.PlayerProfile

sealed interface PlayerProfileAdmissionResult {

    data class Admitted(val profile: PlayerProfile) : PlayerProfileAdmissionResult

    data object Unavailable : PlayerProfileAdmissionResult

    data class Failure(val error: AppError) : PlayerProfileAdmissionResult
}
