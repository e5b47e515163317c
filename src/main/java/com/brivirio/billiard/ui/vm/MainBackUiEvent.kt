/*
 * Inputs to MainBackViewModel: tab switches, which can cancel a pending exit, and back presses
 * carrying the current tab and an elapsed-realtime timestamp compared against the exit window.
 */
package com.brivirio.billiard.ui.vm

import com.brivirio.billiard.MainTabDestination
import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface MainBackUiEvent : UiEvent {
    data class TabChanged(
        val destination: MainTabDestination,
    ) : MainBackUiEvent

    data class BackPressed(
        val destination: MainTabDestination,
        val elapsedRealtimeMillis: Long,
    ) : MainBackUiEvent
}
