/*
 * Immutable reply composer state: draft text, submit flag, the comment and reply target, and sort
 * order.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState

/**
 * By default the draft is empty, there are no targets and the order is LATEST.
 */
data class CommentReplyComposerUiState(
    val draft: String = "",
    val isSubmitting: Boolean = false,
    val parentComment: NewsCommentUiItem? = null,
    val replyTarget: NewsCommentUiItem? = null,
    val sortType: CommentSortType = CommentSortType.LATEST
) : UiState
