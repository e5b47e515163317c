/*
 * One-off actions for the player ranking screen: open a player's profile by id, or navigate back.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface OfficialPlayerRankingUiEffect : UiEffect {
    data class OpenPlayerProfile(val playerId: String) : OfficialPlayerRankingUiEffect
    data object NavigateBack : OfficialPlayerRankingUiEffect
}
