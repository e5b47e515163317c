package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.VideoFeedTab
import com.brivirio.billiard.core.ui.mvi.UiState
import com.brivirio.billiard.core.ui.paging.PagedListUiState

/**
 * 短视频沉浸式页的 UI 快照。
 *
 * @property contentId 当前选中视频的内容 id。
 * @property categoryId 栏目 id；为空表示未指定。
 * @property contentSubCategory 当前子分类。
 * @property videos 视频列表分页状态。
 * @property currentIndex 当前页索引（与 [videos] 的 items 下标一致）。
 * @property loading 是否正在加载。
 * @property commentsPaging 评论列表分页。
 * @property commentDraft 输入框草稿文本。
 * @property commentSubmitting 是否正在提交发表或回复评论。
 * @property replyTarget 回复目标评论；为空表示发表顶级评论。
 * @property likeInProgress 是否正在提交点赞/取消点赞请求。
 * @property favoriteInProgress 是否正在提交收藏/取消收藏请求。
 * @property shareInProgress 是否正在提交分享请求。
 * @property hasUserInteraction 当前视频是否已发生点赞/收藏/分享等用户交互。
 * @property pendingScrollCommentsToTop 为 true 时评论区域需滚动至顶。
 * @property feedTabs Feed 标签列表。
 * @property feedSessionEpoch Feed 会话计数。
 * @property feedAutoplayEpoch 从头自动播放当前条目的计数。
 * @property pendingProgressByContentId 按内容 id 缓存的待应用播放进度。
 */
public data class VideoPlayerUiState(
    val contentId: String = "",
    val categoryId: String = "",
    val contentSubCategory: String = "",
    val videos: PagedListUiState<NewsUiItem> = PagedListUiState(emptyList()),
    var currentIndex: Int = 0,
    val loading: Boolean = true,
    val commentsPaging: PagedListUiState<NewsCommentUiItem> =
        PagedListUiState(pageSize = 10),
    val commentDraft: String = "",
    val commentSubmitting: Boolean = false,
    val replyTarget: NewsCommentUiItem? = null,
    val likeInProgress: Boolean = false,
    val favoriteInProgress: Boolean = false,
    val shareInProgress: Boolean = false,
    // 所有视频是否已拉取完毕
    val allVideosLoaded: Boolean = false,
    val expandedReplyCommentIds: Set<String> = emptySet(),
    val replyLoadingCommentIds: Set<String> = emptySet(),
    /** key=父评论 id */
    val replyPagingByParentId: Map<String, CommentReplyPagingUiState> = emptyMap(),
    val hasUserInteraction: Boolean = false,
    val pendingScrollCommentsToTop: Boolean = false,
    val feedTabs: List<VideoFeedTab> = emptyList(),
    val activeFeedTabKey: String = "recommend",
    val feedSessionEpoch: Int = 0,
    val feedAutoplayEpoch: Int = 0,
    val pendingProgressByContentId: Map<String, Long> = emptyMap(),
) : UiState {
    /**
     * These read-through properties are declared outside the primary constructor, so equals,
     * hashCode, copy and toString ignore them. Change the comment list only by copying in a new
     * commentsPaging; these values then follow it on the next read.
     */
    val comments: List<NewsCommentUiItem> get() = commentsPaging.items
    val commentsInitialLoading: Boolean get() = commentsPaging.isInitialLoading
    val commentsLoadingMore: Boolean get() = commentsPaging.isLoadingMore
    /**
     * The initial-load error and the load-more error are kept apart, so a failed later page can be
     * shown without hiding comments already loaded.
     */
    val commentsInitialError: AppError? get() = commentsPaging.initialError
    val commentsLoadMoreError: AppError? get() = commentsPaging.loadMoreError
    val commentsEndReached: Boolean get() = commentsPaging.isEndReached
    /**
     * This comes from the paging state, not from checking comments for emptiness here.
     */
    val commentsEmptySuccess: Boolean get() = commentsPaging.isEmptySuccess
}
