/*
 * Fetches video news a page at a time for a keyword, turns it into UI items and keeps only ids not
 * already shown. Pages that add nothing are skipped until the source ends or the empty-page limit
 * is hit. The page counter lives in the instance and carries over between loadNext calls.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository

/**
 * 分页加载视频列表的下一页：过滤掉种子内容与已有项并按 id 去重；
 * 连续空页达到上限后视为耗尽。
 */
internal class VideoPlayerVideosPager(
    private val repository: DataRepository,
    private val pageSize: Int,
    private val maxEmptyPageAttempts: Int = DEFAULT_MAX_EMPTY_PAGE_ATTEMPTS,
) {
    /**
     * Next page to request; set from the page number the server returns, not the one that was
     * asked for.
     */
    private var nextPageNum = 1

    sealed interface Outcome {
        data class Appended(
            val items: List<NewsUiItem>,
            val hasMore: Boolean,
        ) : Outcome

        /** 无更多页，或连续多页都没有新增项 */
        data object Exhausted : Outcome

        data class Failed(val error: AppError) : Outcome
    }

    suspend fun loadNext(
        keyword: String,
        existingIds: Set<String>,
        seedContentId: String?,
    ): Outcome {
        var attempts = 0
        var pageNum = nextPageNum
        while (true) {
            when (val r = repository.searchPlayerVideoNews(keyword, pageNum, pageSize)) {
                is AppResult.Success -> {
                    val pageResult = r.value
                    nextPageNum = pageResult.pageNum + 1
                    val merged = pageResult.items.map { it.toVideoUiItem() }
                        .filter { it.id != seedContentId && it.id !in existingIds }
                        .distinctBy { it.id }
                    if (merged.isNotEmpty()) {
                        return Outcome.Appended(merged, pageResult.hasMore)
                    }
                    if (!pageResult.hasMore) {
                        return Outcome.Exhausted
                    }
                    // With the default limit of 3, three pages in a row that add nothing but still
                    // report hasMore return Exhausted; nextPageNum has moved past them, so a later
                    // call resumes after them.
                    attempts++
                    if (attempts >= maxEmptyPageAttempts) {
                        return Outcome.Exhausted
                    }
                    pageNum = nextPageNum
                }
                is AppResult.Failure -> return Outcome.Failed(r.error)
            }
        }
    }

    companion object {
        const val DEFAULT_MAX_EMPTY_PAGE_ATTEMPTS = 3
    }
}
