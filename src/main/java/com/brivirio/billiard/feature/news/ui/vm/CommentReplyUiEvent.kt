/*
 * Defines the events a UiEvent consumer receives for the comment reply screen. Each event only
 * carries data: entering, paging, retrying, sorting, drafting, choosing a reply target and
 * submitting.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface CommentReplyUiEvent : UiEvent {
    /**
     * The comment id is always present, but parentComment may be null.
     */
    data class Enter(val commentId: String, val parentComment: NewsComment?) : CommentReplyUiEvent
    data object LoadMore : CommentReplyUiEvent
    data object RetryInitial : CommentReplyUiEvent
    data object RetryLoadMore : CommentReplyUiEvent
    data class SortChanged(val sortType: CommentSortType) : CommentReplyUiEvent
    data class DraftChanged(val value: String) : CommentReplyUiEvent
    /**
     * The target is nullable, so this event can also clear the current reply target.
     */
    data class ReplyTargetChanged(val target: NewsCommentUiItem?) : CommentReplyUiEvent
    data class Submit(val newsId: String) : CommentReplyUiEvent
}
