/*
 * Lists the one-shot effects a search view model can emit for the UI to act on: navigating back or
 * to match, profile, video, tournament and news screens, plus a dialog, a vibration and a toast.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface SearchUiEffect : UiEffect {

    data object NavigateBack : SearchUiEffect

    /**
     * Both autoplay flags default to false, so callers opt into replay or live playback.
     */
    data class OpenMatchDetail(
        val matchId: String,
        val autoPlayReplay: Boolean = false,
        val autoPlayLive: Boolean = false,
    ) : SearchUiEffect

    data class OpenPlayerProfile(val playerId: String) : SearchUiEffect

    data class OpenVideoPlayer(
        val contentId: String,
        val playerName: String = "",
    ) : SearchUiEffect

    data class OpenTournamentData(val args: TournamentDataArgs) : SearchUiEffect

    data class OpenNewsDetail(val newsId: String) : SearchUiEffect

    data object ShowSubscribeHintDialog : SearchUiEffect

    data object VibrateReservationSuccess : SearchUiEffect

    data class ShowToast(
        val messageResId: Int,
        val messageOverride: String? = null,
    ) : SearchUiEffect
}
