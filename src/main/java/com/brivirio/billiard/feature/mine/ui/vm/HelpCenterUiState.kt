/*
 * Immutable snapshot of the help center screen, with derived values computed from the stored
 * fields on each read. questions holds the current list, and displayedQuestions, canViewAll and
 * isEmpty combine it with the search and loading flags.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.HelpContactInfo
import com.brivirio.billiard.core.data.repository.QuestionInfo
import com.brivirio.billiard.core.ui.mvi.UiState

data class HelpCenterUiState(
    val isLoading: Boolean = false,
    val isSearching: Boolean = false,
    val isLoadingAllQuestions: Boolean = false,
    val isShowingAllQuestions: Boolean = false,
    val error: AppError? = null,
    val questions: List<QuestionInfo> = emptyList(),
    val expandedQuestionId: String? = null,
    val searchKeyword: String = "",
    val contact: HelpContactInfo = HelpContactInfo()
) : UiState {
    /**
     * Example: with keyword "  " and 8 questions, search is inactive and not all are shown, so
     * only the first 5 appear and canViewAll is true.
     */
    val displayedQuestions: List<QuestionInfo>
        get() = when {
            isSearchActive -> questions
            isShowingAllQuestions -> questions
            else -> questions.take(PREVIEW_QUESTION_LIMIT)
        }

    val isSearchActive: Boolean
        get() = searchKeyword.trim().isNotBlank()

    val canViewAll: Boolean
        get() = !isSearchActive && !isShowingAllQuestions && questions.size > PREVIEW_QUESTION_LIMIT

    /**
     * A load in flight or a set error never counts as empty, even when questions has no items.
     */
    val isEmpty: Boolean
        get() = !isLoading && !isSearching && !isLoadingAllQuestions && error == null && questions.isEmpty()

    companion object {
        const val PREVIEW_QUESTION_LIMIT = 5
    }
}
