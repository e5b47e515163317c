/*
 * Result of admitting a match-detail screen: admitted with its payload, unavailable, or failed
 * with an AppError.
 */
package com.brivirio.billiard.feature.match.domain

import com.brivirio.billiard.core.common.AppError

sealed interface MatchDetailAdmissionResult {
    data class Admitted(val payload: MatchDetailAdmissionPayload) : MatchDetailAdmissionResult
    data object Unavailable : MatchDetailAdmissionResult
    data class Failure(val error: AppError) : MatchDetailAdmissionResult
}
