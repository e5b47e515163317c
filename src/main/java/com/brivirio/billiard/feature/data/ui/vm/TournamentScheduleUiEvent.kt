/*
 * Defines the closed set of user actions a tournament schedule screen reports: entering the
 * screen, choosing a stage, expanding groups, opening players or matches, reporting exposure,
 * answering the subscribe hint, reserving, and paging or retrying in either direction.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface TournamentScheduleUiEvent : UiEvent {
    data object Enter : TournamentScheduleUiEvent

    data class SelectStage(val stageId: String) : TournamentScheduleUiEvent
    data class ToggleGroupExpand(val key: String) : TournamentScheduleUiEvent
    data class PlayerClicked(val playerId: String) : TournamentScheduleUiEvent
    /**
     * Both autoplay flags default to false, so a plain click opens the match without starting a
     * replay or live stream.
     */
    data class MatchClicked(
        val matchId: String,
        val autoPlayReplay: Boolean = false,
        val autoPlayLive: Boolean = false,
    ) : TournamentScheduleUiEvent

    /** 曝光埋点：比赛曝光及其曝光时长（秒）。 */
    data class MatchExposed(val matchId: String, val exposureDurationSec: Int) : TournamentScheduleUiEvent

    data object SubscribeHintConfirmed : TournamentScheduleUiEvent
    data object SubscribeHintCancelled : TournamentScheduleUiEvent
    data class ReservationClicked(val matchId: String) : TournamentScheduleUiEvent

    /**
     * Loading and retrying are separate events for the earlier and later directions.
     */
    data object LoadEarlier : TournamentScheduleUiEvent
    data object LoadLater : TournamentScheduleUiEvent
    data object RetryEarlier : TournamentScheduleUiEvent
    data object RetryLater : TournamentScheduleUiEvent
    data object RetryInitial : TournamentScheduleUiEvent
}
