/*
 * Events the in-app push UI sends: the app moving to the foreground or background, and dismiss or
 * view taps naming a message by id.
 */
package com.brivirio.billiard.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface InAppPushUiEvent : UiEvent {
    data object AppForegrounded : InAppPushUiEvent
    data object AppBackgrounded : InAppPushUiEvent
    data class DismissClicked(val messageId: String) : InAppPushUiEvent
    data class ViewClicked(val messageId: String) : InAppPushUiEvent
}
