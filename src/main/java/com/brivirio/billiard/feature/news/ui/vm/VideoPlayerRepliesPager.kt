/*
 * Pages the replies under one top-level comment and keeps one Session per parent comment id in an
 * in-memory map. loadFirst has to run first: it requests page 1, returns the first few items and
 * holds the rest as pending. loadNextPage then hands out that pending batch through
 * tryRevealPending before it asks the repository for nextPageNum. Callers read canExpandMore to
 * decide whether to offer more. clear and clearAll drop sessions, so the next load starts again
 * from page 1.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.NewsComment

/**
 * 视频评论区「一级评论 → 楼中楼」分页器。
 *
 * 首页一次拉 [pageSize] 条，先吐出前 [initialVisibleCount] 条，其余暂存为本地 pending；
 * 点展开时先吐本地 pending，本地吐完才请求下一页。会话按 parentCommentId 保存。
 *
 * @param repository 子评论数据来源。
 * @param pageSize 远程单页条数，给 `loadNewsRepliesPage` 透传。
 * @param initialVisibleCount 首次拉取仅展示前 N 条；剩余条目暂存为本地 pending。
 */
class VideoPlayerRepliesPager(
    private val repository: DataRepository,
    private val pageSize: Int = DEFAULT_PAGE_SIZE,
    private val initialVisibleCount: Int = DEFAULT_INITIAL_VISIBLE_COUNT
) {

    /** 单次分页操作结果：成功带 [Page]，失败带 [Failed]。 */
    sealed interface Outcome {
        /**
         * @param replies 本次需要追加到列表的子评论。
         * @param canExpandMore 是否还有更多可展开（含本地 pending 与远程下一页）。
         * @param isFirstPage 是否首段载入。
         * @param parentComment 一级评论原文（本地 pending 吐出时为 null）。
         * @param fromNetwork 本次结果是否来自网络请求。
         */
        data class Page(
            val replies: List<NewsComment>,
            val parentComment: NewsComment?,
            val canExpandMore: Boolean,
            val isFirstPage: Boolean,
            val fromNetwork: Boolean
        ) : Outcome

        /**
         * Carries the repository error and whether the failed call was the first-page load. A
         * failed next page leaves the session untouched, so a retry asks for the same page again.
         */
        data class Failed(
            val error: AppError,
            val isFirstPage: Boolean
        ) : Outcome
    }

    /** 单条一级评论的分页会话：下一页页号、远程是否还有更多、本地暂存的子评论。 */
    private data class Session(
        val nextPageNum: Int,
        val remoteHasMore: Boolean,
        val pending: List<NewsComment>,
    )

    /**
     * A parent id with no entry here has never loaded its first page, or was cleared, or failed
     * its first load.
     */
    private val sessions: MutableMap<String, Session> = mutableMapOf()

    /** 清除某条一级评论的会话，下次需重新走首页。 */
    fun clear(parentCommentId: String) {
        sessions.remove(parentCommentId)
    }

    /** 全量清空会话。 */
    fun clearAll() {
        sessions.clear()
    }

    /** 拉首页：写入会话 + 用 `canExpandMore` 表明是否还有可看的内容（含 pending）。 */
    suspend fun loadFirst(parentCommentId: String): Outcome {
        return when (val r = repository.loadNewsRepliesPage(parentCommentId, 1, pageSize)) {
            is AppResult.Success -> {
                val payload = r.value
                val page = payload.page
                val total = page.items
                // Remote more counts only when the server says so and the page came back full. For
                // example, hasMore true with 7 of 10 items gives false, which ends paging after
                // the pending items.
                val remote1 = page.hasMore && total.size >= pageSize
                // With the defaults, 10 items split into 3 visible and 7 pending; 2 items give 2
                // visible and no pending.
                val visible = total.take(initialVisibleCount)
                val rest = total.drop(initialVisibleCount)
                // The next request is page 2, because page 1 is used up by the visible and pending
                // items together.
                sessions[parentCommentId] = Session(
                    nextPageNum = 2,
                    remoteHasMore = remote1,
                    pending = rest,
                )
                Outcome.Page(
                    replies = visible,
                    parentComment = payload.parentComment,
                    canExpandMore = rest.isNotEmpty() || remote1,
                    isFirstPage = true,
                    fromNetwork = true,
                )
            }
            is AppResult.Failure -> {
                // Dropping any earlier session means later loadNextPage calls return an empty
                // final page instead of carrying on from old state.
                sessions.remove(parentCommentId)
                Outcome.Failed(r.error, isFirstPage = true)
            }
        }
    }

    /** 优先把本地暂存（pending）推给 UI；命中则不发网络。 */
    fun tryRevealPending(parentCommentId: String): Outcome.Page? {
        // Returns null when there is no session or nothing pending, which tells the caller to go
        // to the network.
        val s = sessions[parentCommentId] ?: return null
        if (s.pending.isEmpty()) return null
        // Pending is emptied before the batch is returned, so the same replies are emitted only
        // once; nextPageNum and remoteHasMore stay unchanged.
        sessions[parentCommentId] = s.copy(pending = emptyList())
        return Outcome.Page(
            replies = s.pending,
            parentComment = null,
            canExpandMore = s.remoteHasMore,
            isFirstPage = false,
            fromNetwork = false,
        )
    }

    /** 加载下一段：本地 pending 非空时优先吐出；否则按会话下一页号拉网。 */
    suspend fun loadNextPage(parentCommentId: String): Outcome {
        // With no session, this returns an empty page with canExpandMore false rather than
        // fetching page 1 implicitly.
        val s = sessions[parentCommentId] ?: return Outcome.Page(
            replies = emptyList(),
            parentComment = null,
            canExpandMore = false,
            isFirstPage = false,
            fromNetwork = false,
        )
        if (s.pending.isNotEmpty()) {
            return tryRevealPending(parentCommentId) ?: Outcome.Page(
                replies = emptyList(),
                parentComment = null,
                canExpandMore = s.remoteHasMore,
                isFirstPage = false,
                fromNetwork = false,
            )
        }
        // With nothing pending and the remote exhausted, this returns an empty final page without
        // making a request.
        if (!s.remoteHasMore) {
            return Outcome.Page(
                replies = emptyList(),
                parentComment = null,
                canExpandMore = false,
                isFirstPage = false,
                fromNetwork = false,
            )
        }
        val pageNum = s.nextPageNum
        return when (val r = repository.loadNewsRepliesPage(parentCommentId, pageNum, pageSize)) {
            is AppResult.Success -> {
                val payload = r.value
                val page = payload.page
                val total = page.items
                val remote1 = page.hasMore && total.size >= pageSize
                // All fetched items go straight to the UI, so pending stays empty and the page
                // number moves on; for example, a successful page 2 sets nextPageNum to 3.
                sessions[parentCommentId] = Session(
                    nextPageNum = pageNum + 1,
                    remoteHasMore = remote1,
                    pending = emptyList(),
                )
                Outcome.Page(
                    replies = total,
                    parentComment = payload.parentComment,
                    canExpandMore = remote1,
                    isFirstPage = false,
                    fromNetwork = true,
                )
            }
            is AppResult.Failure -> Outcome.Failed(r.error, isFirstPage = false)
        }
    }

    companion object {
        /**
         * Also the item count a page must reach before its hasMore flag is trusted.
         */
        const val DEFAULT_PAGE_SIZE = 10
        /** 首次拉取仅展示前 3 条；点展开再吐出剩余本地 pending。 */
        const val DEFAULT_INITIAL_VISIBLE_COUNT = 3
    }
}
