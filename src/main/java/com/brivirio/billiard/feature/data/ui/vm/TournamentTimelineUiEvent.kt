/*
 * Defines the two timeline screen events, each a stateless singleton object.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

/**
 * 赛程页事件。
 */
sealed interface TournamentTimelineUiEvent : UiEvent {
    data object Enter : TournamentTimelineUiEvent

    data object Retry : TournamentTimelineUiEvent
}
