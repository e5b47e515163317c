/*
 * One-shot effect asking the UI to open a player's profile.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface MyFollowingUiEffect : UiEffect {
    data class OpenPlayerProfile(val playerId: String) : MyFollowingUiEffect
}
