/*
 * Side effects a match detail view model hands to its screen: navigation, vibration, keyboard
 * dismissal, a dialog and toasts.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface MatchDetailUiEffect : UiEffect {
    data object NavigateBack : MatchDetailUiEffect

    data object VibrateReservationSuccess : MatchDetailUiEffect

    data class OpenLiveUrl(val url: String) : MatchDetailUiEffect

    /** 跳转比赛详情。 */
    data class OpenMatch(
        val matchId: String,
        val autoPlayReplay: Boolean = false,
        val autoPlayLive: Boolean = true,
    ) : MatchDetailUiEffect

    data class OpenPlayer(val target: MatchPlayerNavTarget) : MatchDetailUiEffect

    data object DismissSoftKeyboard : MatchDetailUiEffect

    data object ShowSubscribeHintDialog : MatchDetailUiEffect

    /**
     * With no override given, the toast carries only its code.
     */
    data class ShowToast(
        val code: MatchDetailToastCode,
        val messageOverride: String? = null,
    ) : MatchDetailUiEffect

    /**
     * Carries an Int message id rather than a toast code, unlike ShowToast.
     */
    data class CloseWithToast(val messageResId: Int) : MatchDetailUiEffect
}
