/*
 * User actions on the comment screen: entering for a news id, retrying the first load or paging,
 * editing the draft, changing the sort, loading more and submitting.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface NewsCommentUiEvent : UiEvent {
    data class Enter(val newsId: String) : NewsCommentUiEvent
    data object RetryInitial : NewsCommentUiEvent
    data object RetryLoadMore : NewsCommentUiEvent
    data class DraftChanged(val value: String) : NewsCommentUiEvent
    data class SortChanged(val sortType: CommentSortType) : NewsCommentUiEvent
    data object LoadMore : NewsCommentUiEvent
    data object Submit : NewsCommentUiEvent
}
