/*
 * Declares the events for player rank history: entering, back click, year selection and retry.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface PlayerRankHistoryUiEvent : UiEvent {
    data object Enter : PlayerRankHistoryUiEvent

    data object BackClick : PlayerRankHistoryUiEvent

    /**
     * Carries the chosen year as a plain Int, with no range check here.
     */
    data class SelectYear(val year: Int) : PlayerRankHistoryUiEvent

    data object Retry : PlayerRankHistoryUiEvent
}
