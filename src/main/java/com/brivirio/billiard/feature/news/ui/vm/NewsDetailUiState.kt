/*
 * Holds the news detail screen's state as one immutable value: the article, its publish time and
 * parsed content segments, the paged comments with their sort order, the reply target and draft,
 * and busy flags for commenting, favoriting, sharing and reporting.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.paging.PagedListUiState

/**
 * Defaults describe an empty screen: no detail, a blank raw time, no segments, and comment paging
 * of pageSize 10 sorted LATEST.
 */
data class NewsDetailUiState(
    val loading: Boolean = false,
    val newsId: String? = null,
    val detail: NewsDetail? = null,
    val detailPublishTime: RelativeTime = RelativeTime.Raw(""),
    val commentsPaging: PagedListUiState<NewsCommentUiItem> = PagedListUiState(pageSize = 10),
    val commentSortType: CommentSortType = CommentSortType.LATEST,
    val error: AppError? = null,
    val replyTarget: NewsCommentUiItem? = null,
    val commentDraft: String = "",
    val commentSubmitting: Boolean = false,
    val favoriteSyncing: Boolean = false,
    val shareInProgress: Boolean = false,
    val reportSubmitting: Boolean = false,
    /** 正文：由 [detail.contentHtml] 与 [detail.mediaList] 解析出的段落模型。 */
    val contentSegments: List<NewsContentSegment> = emptyList(),
) {
    /**
     * These getters only read commentsPaging, so copying in a new paging state updates them
     * together.
     */
    val comments get() = commentsPaging.items

    val commentsInitialLoading get() = commentsPaging.isInitialLoading

    val commentsLoadingMore get() = commentsPaging.isLoadingMore

    val commentsInitialError get() = commentsPaging.initialError

    val commentsLoadMoreError get() = commentsPaging.loadMoreError

    val commentsEndReached get() = commentsPaging.isEndReached

    val commentsEmptySuccess get() = commentsPaging.isEmptySuccess
}
