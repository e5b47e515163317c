/*
 * Defines every input the match-detail screen can send to its view model as one sealed hierarchy.
 * Data classes carry a payload, such as an id, a tab, a rate or a URL, while data objects are
 * payload-free signals. Because the hierarchy is sealed, a `when` expression over it must cover
 * every case, so adding an event forces each such handler to change.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface MatchDetailUiEvent : UiEvent {
    /**
     * Only matchId is required. Because admissionToken and hasLive are nullable and default to
     * null, an omitted value stays distinct from false or a real token.
     */
    data class Enter(
        val matchId: String,
        val admissionToken: Long? = null,
        val hasLive: Boolean? = null,
        val autoPlayReplay: Boolean = false,
        val autoPlayLive: Boolean = true,
        val floatingMediaUrl: String = "",
        val floatingPlaybackRate: Float = 1f,
        val floatingMediaKind: String = "",
    ) : MatchDetailUiEvent
    data class TabSelected(val tab: MatchDetailTab) : MatchDetailUiEvent
    data class DraftChanged(val value: String) : MatchDetailUiEvent
    data object SendMessage : MatchDetailUiEvent
    data object LoadPreviousChatHistory : MatchDetailUiEvent
    data object LiveRefreshed : MatchDetailUiEvent
    data object LoadMoreLiveTimeline : MatchDetailUiEvent
    data object RetryLiveTimeline : MatchDetailUiEvent
    data object RetryLoadMoreLiveTimeline : MatchDetailUiEvent
    data object RefreshLiveTab : MatchDetailUiEvent
    data object RetryPlayerStats : MatchDetailUiEvent
    data object RetryMatchRecord : MatchDetailUiEvent
    data object RetryChat : MatchDetailUiEvent
    data object RetryChatHistory : MatchDetailUiEvent
    data class RetrySend(val messageId: String) : MatchDetailUiEvent
    /**
     * Uses the same autoplay defaults as Enter, but lists the two booleans in the reverse order,
     * so positional arguments copied between them would swap live and replay.
     */
    data class MatchRecordClicked(
        val battleId: String,
        val autoPlayLive: Boolean = true,
        val autoPlayReplay: Boolean = false,
    ) : MatchDetailUiEvent
    data object MediaBackClicked : MatchDetailUiEvent
    data object MediaFullscreenToggled : MatchDetailUiEvent
    data object WatchLiveClicked : MatchDetailUiEvent
    data object WatchReplayClicked : MatchDetailUiEvent
    data object ReservedClicked : MatchDetailUiEvent
    data class PlaybackRateSelected(val rate: Float) : MatchDetailUiEvent
    /**
     * Selects a live source by its position, whereas LiveQualitySelected selects a quality by its
     * URL string.
     */
    data class LiveSourceSelected(val index: Int) : MatchDetailUiEvent
    data class LiveQualitySelected(val url: String) : MatchDetailUiEvent
    data object LiveSourceSheetDismissed : MatchDetailUiEvent
    data object SubscribeHintConfirmed : MatchDetailUiEvent
    data object SubscribeHintCancelled : MatchDetailUiEvent
    data object Retry : MatchDetailUiEvent
    data object MenuClicked : MatchDetailUiEvent
    data object MenuDismissed : MatchDetailUiEvent
    data class MenuActionClicked(val actionKey: String) : MatchDetailUiEvent
    data object BackClicked : MatchDetailUiEvent
    data class SupportClicked(val playerId: String) : MatchDetailUiEvent
    data class PlayerClicked(val playerId: String) : MatchDetailUiEvent
    /**
     * Carries the new foreground state as a flag rather than as separate enter and leave events.
     */
    data class ForegroundChanged(val foreground: Boolean) : MatchDetailUiEvent
}
