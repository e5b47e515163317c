/*
 * Tracks whether more comment replies remain to page in.
 */
package com.brivirio.billiard.feature.news.ui.vm

/**
 * hasMore defaults to true.
 */
data class CommentReplyPagingUiState(
    val hasMore: Boolean = true
)
