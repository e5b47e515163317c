/*
 * Defines the admission flow's inputs: entering a match, with a nullable live flag, or dismissing.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface MatchDetailAdmissionUiEvent : UiEvent {
    data class Enter(val matchId: String, val hasLive: Boolean?) : MatchDetailAdmissionUiEvent
    data object Dismiss : MatchDetailAdmissionUiEvent
}
