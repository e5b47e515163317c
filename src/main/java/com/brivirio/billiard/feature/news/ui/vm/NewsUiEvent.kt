/*
 * Closed set of actions the news screen sends as UiEvent values; because the interface is sealed,
 * a when over NewsUiEvent must cover every case without an else branch.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface NewsUiEvent : UiEvent {

    data object Enter : NewsUiEvent

    data object Refresh : NewsUiEvent

    data object RetryInitial : NewsUiEvent

    data object LoadMore : NewsUiEvent

    data object RetryLoadMore : NewsUiEvent

    /**
     * These selections carry an Int position index, not an id.
     */
    data class CategorySelected(val index: Int) : NewsUiEvent

    data class ContentTypeSelected(val index: Int) : NewsUiEvent

    data object DismissPopupAd : NewsUiEvent

    data class BannerClicked(val bannerId: String) : NewsUiEvent

    data class PlayerClicked(val playerId: String) : NewsUiEvent

    data class RecommendedLiveClicked(val matchId: String) : NewsUiEvent

    data class RecommendedMatchClicked(val matchId: String) : NewsUiEvent

    data class ReservationClicked(val matchId: String) : NewsUiEvent

    data class HighlightReplayClicked(val matchId: String) : NewsUiEvent

    /**
     * Holds the match id and how long it was shown, as a whole number of seconds.
     */
    data class RecommendedMatchExposed(
        val matchId: String,
        val exposureDurationSec: Int,
    ) : NewsUiEvent

    data object SubscribeHintConfirmed : NewsUiEvent

    data object SubscribeHintCancelled : NewsUiEvent
}
