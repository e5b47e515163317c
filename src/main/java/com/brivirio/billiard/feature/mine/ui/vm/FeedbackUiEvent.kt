/*
 * Defines the closed set of feedback-screen user actions as UiEvent subtypes, so a `when` over
 * them is exhaustive; the change events carry the new field value.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface FeedbackUiEvent : UiEvent {
    data object OnResume : FeedbackUiEvent
    data class OnTypeChanged(val type: Int) : FeedbackUiEvent
    data class OnContentChanged(val content: String) : FeedbackUiEvent
    data class OnContactChanged(val contact: String) : FeedbackUiEvent
    data object OnSubmit : FeedbackUiEvent
    data object OnNavigateToRecords : FeedbackUiEvent
}
