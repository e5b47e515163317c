/*
 * Inputs the client config flow accepts, all as payload-free objects: loading and retrying,
 * confirming or dismissing a weak update, the force-update action, finishing onboarding, and a
 * failed app market launch.
 */
package com.brivirio.billiard.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface ClientConfigUiEvent : UiEvent {
    data object LoadRequested : ClientConfigUiEvent
    data object RetryClicked : ClientConfigUiEvent
    data object ConfirmWeakUpdate : ClientConfigUiEvent
    data object DismissWeakUpdate : ClientConfigUiEvent
    data object ForceUpdateClicked : ClientConfigUiEvent
    data object OnboardingCompleted : ClientConfigUiEvent
    data object AppMarketOpenFailed : ClientConfigUiEvent
}
