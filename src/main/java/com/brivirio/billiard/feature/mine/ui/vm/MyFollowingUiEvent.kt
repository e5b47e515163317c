/*
 * User actions for the followed-players list: entering, pull-to-refresh, loading the next page,
 * retrying a failed first or later page, and tapping a player.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface MyFollowingUiEvent : UiEvent {
    data object Enter : MyFollowingUiEvent
    data object OnRefresh : MyFollowingUiEvent
    data object LoadMore : MyFollowingUiEvent
    data object RetryInitial : MyFollowingUiEvent
    data object RetryLoadMore : MyFollowingUiEvent
    data class PlayerClicked(val playerId: String) : MyFollowingUiEvent
}
