/*
 * Lists each user action of the PlayerPk screen as a UiEvent; actions without data are singleton
 * objects, and the others carry the side, keyword, player or game type they need.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.PlayerListItem
import com.brivirio.billiard.core.ui.mvi.UiEvent

/**
 * Because the interface is sealed, a when over these events can be exhaustive without an else
 * branch.
 */
sealed interface PlayerPkUiEvent : UiEvent {
    data object BackClick : PlayerPkUiEvent

    data object RetryPage : PlayerPkUiEvent

    data class RankClick(
        val side: PlayerPkSide,
    ) : PlayerPkUiEvent

    data class OpenPicker(
        val side: PlayerPkSide,
    ) : PlayerPkUiEvent

    data object DismissPicker : PlayerPkUiEvent

    data class PickerSearchChanged(
        val keyword: String,
    ) : PlayerPkUiEvent

    data class SelectOpponent(
        val item: PlayerListItem,
    ) : PlayerPkUiEvent

    data object RetryPicker : PlayerPkUiEvent

    data class SelectGameType(
        val type: PlayerGameType,
    ) : PlayerPkUiEvent

    data object Enter : PlayerPkUiEvent

    data object RetryStats : PlayerPkUiEvent
}
