/*
 * Defines the one-off effects the match detail admission flow can send: an error, no live, opening
 * a match's detail, or closing.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface MatchDetailAdmissionUiEffect : UiEffect {
    data class Error(val error: AppError) : MatchDetailAdmissionUiEffect
    data object NoLive : MatchDetailAdmissionUiEffect
    /**
     * Carries the match id together with a numeric admission token.
     */
    data class OpenDetail(val matchId: String, val admissionToken: Long) : MatchDetailAdmissionUiEffect
    data object Close : MatchDetailAdmissionUiEffect
}
