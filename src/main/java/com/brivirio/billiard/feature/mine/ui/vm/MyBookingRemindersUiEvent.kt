/*
 * Defines the user actions that the booking reminders screen sends to its view model. These cover
 * entering the screen, retrying or paging the list in either direction, reporting how long a match
 * was exposed, and clicks on a match, a player or a reservation cancel.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface MyBookingRemindersUiEvent : UiEvent {
    data object Enter : MyBookingRemindersUiEvent
    data object RetryInitial : MyBookingRemindersUiEvent
    data object RetryEarlier : MyBookingRemindersUiEvent
    data object RetryLater : MyBookingRemindersUiEvent
    data object LoadEarlier : MyBookingRemindersUiEvent
    data object LoadLater : MyBookingRemindersUiEvent
    data class MatchExposed(val matchId: String, val exposureDurationSec: Int) : MyBookingRemindersUiEvent
    data class MatchClicked(val matchId: String, val hasLive: Boolean, val autoPlayReplay: Boolean = false) : MyBookingRemindersUiEvent
    data class PlayerClicked(val playerId: String) : MyBookingRemindersUiEvent
    data class CancelReservationClicked(val matchId: String) : MyBookingRemindersUiEvent
}
