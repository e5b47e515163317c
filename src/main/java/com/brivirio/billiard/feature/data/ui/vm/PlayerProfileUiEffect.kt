/*
 * Describes the one-off actions a player-profile view model asks its UI to carry out, as a sealed
 * set of UiEffect types. These actions are toasts, navigation to other screens, hint dialogs and a
 * vibration. Data classes carry the ids and display names the target needs, and data objects carry
 * nothing. Because the interface is sealed, a `when` over these effects can be exhaustive.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.compose.runtime.Stable
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface PlayerProfileUiEffect : UiEffect {
    /**
     * Only the resource id is required, because messageOverride defaults to null.
     */
    @Stable
    data class ShowToast(
        val messageResId: Int,
        val messageOverride: String? = null,
    ) : PlayerProfileUiEffect

    @Stable data object NavigateBack : PlayerProfileUiEffect
    @Stable data object RequireLogin : PlayerProfileUiEffect
    @Stable data object OpenOfficialRanking : PlayerProfileUiEffect

    @Stable
    data class OpenPk(
        val playerId: String,
        val playerName: String,
    ) : PlayerProfileUiEffect

    /**
     * Both autoplay flags default to false, so by default OpenMatch opens the match without
     * starting playback.
     */
    @Stable
    data class OpenMatch(
        val matchId: String,
        val autoPlayReplay: Boolean = false,
        val autoPlayLive: Boolean = false,
    ) : PlayerProfileUiEffect

    @Stable
    data class OpenPlayerRankHistory(
        val playerId: String,
        val playerName: String,
        val avatarUrl: String,
    ) : PlayerProfileUiEffect

    @Stable
    data class OpenVideoPlayer(
        val contentId: String,
        val playerName: String,
    ) : PlayerProfileUiEffect

    @Stable
    data class OpenPlayer(
        val playerId: String,
    ) : PlayerProfileUiEffect

    @Stable
    data class OpenNews(
        val newsId: String,
    ) : PlayerProfileUiEffect

    /** 预约成功后由 UI 层触发震动。 */
    @Stable data object VibrateReservationSuccess : PlayerProfileUiEffect

    @Stable data object ShowSubscribeHintDialog : PlayerProfileUiEffect
    @Stable data object ShowFollowHintDialog : PlayerProfileUiEffect
}
