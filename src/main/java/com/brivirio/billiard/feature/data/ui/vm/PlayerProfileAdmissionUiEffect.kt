/*
 * One-shot outcomes of the player profile admission flow, from failure cases with or without an
 * AppError to opening a profile or closing. Opening a profile carries the player id and a Long
 * token.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiEffect

/** 球员资料准入流程的单次副作用。*/
sealed interface PlayerProfileAdmissionUiEffect : UiEffect {
    data object Timeout : PlayerProfileAdmissionUiEffect
    data object Unavailable : PlayerProfileAdmissionUiEffect
    data class Error(val error: AppError) : PlayerProfileAdmissionUiEffect

    data class OpenProfile(
        val playerId: String,
        val admissionToken: Long,
    ) : PlayerProfileAdmissionUiEffect

    data object Close : PlayerProfileAdmissionUiEffect
}
