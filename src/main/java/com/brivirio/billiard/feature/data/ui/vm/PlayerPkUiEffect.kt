/*
 * Defines the one-off effects of the player comparison screen: a toast given by a string resource
 * ID, navigating back, and opening a player's rank history.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface PlayerPkUiEffect : UiEffect {
    data class ShowToast(@param:StringRes val messageResId: Int) : PlayerPkUiEffect

    data object NavigateBack : PlayerPkUiEffect

    /**
     * Carries the player's name and avatar URL along with the ID.
     */
    data class OpenPlayerRankHistory(
        val playerId: String,
        val playerName: String,
        val avatarUrl: String
    ) : PlayerPkUiEffect
}
