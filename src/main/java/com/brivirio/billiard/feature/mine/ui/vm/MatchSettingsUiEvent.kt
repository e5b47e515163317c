/*
 * Events for match settings: Load reads the stored toggle, while SetHideEndedMatchScore writes a
 * new value.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface MatchSettingsUiEvent : UiEvent {
    data object Load : MatchSettingsUiEvent

    data class SetHideEndedMatchScore(
        val enabled: Boolean,
    ) : MatchSettingsUiEvent
}
