/*
 * Input state for the comment screen: draft text, a submitting flag and the chosen sort order.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState

data class NewsCommentComposerUiState(
    val draft: String = "",
    val isSubmitting: Boolean = false,
    val sortType: CommentSortType = CommentSortType.LATEST
) : UiState
