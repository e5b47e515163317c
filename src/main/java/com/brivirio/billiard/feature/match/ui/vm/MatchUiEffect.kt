/*
 * One-off effects the match view model sends for the screen to act on: toasts, vibration, a
 * dialog, a permission request and navigation.
 */
package com.brivirio.billiard.feature.match.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface MatchUiEffect : UiEffect {
    data object RequestNotificationPermission : MatchUiEffect

    data class ShowToast(
        @StringRes val messageResId: Int,
        val messageOverride: String? = null,
    ) : MatchUiEffect

    data object VibrateReservationSuccess : MatchUiEffect

    data object ShowSubscribeHintDialog : MatchUiEffect

    /**
     * Unless set otherwise, a detail opens with live autoplay on and replay autoplay off.
     */
    data class OpenMatchDetail(
        val matchId: String,
        val autoPlayReplay: Boolean = false,
        val autoPlayLive: Boolean = true,
    ) : MatchUiEffect

    data class OpenPlayerProfile(val playerId: String) : MatchUiEffect
}
