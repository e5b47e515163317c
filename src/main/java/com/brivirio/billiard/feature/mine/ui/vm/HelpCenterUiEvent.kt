/*
 * Closed set of inputs the help center screen can send. Three of them carry the keyword or id they
 * concern, and the other three carry nothing.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface HelpCenterUiEvent : UiEvent {
    data object Enter : HelpCenterUiEvent
    data object Retry : HelpCenterUiEvent
    /**
     * Carries the raw keyword; HelpCenterUiState trims it only when judging whether a search is
     * active.
     */
    data class SearchKeywordChanged(val keyword: String) : HelpCenterUiEvent
    data object ViewAllClick : HelpCenterUiEvent
    data class QuestionClick(val questionId: String) : HelpCenterUiEvent
    data class CategoryClick(val categoryId: String) : HelpCenterUiEvent
}
