package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.data.repository.NewsSummary
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.core.ui.media.RemoteMediaUrls
import com.brivirio.billiard.core.ui.media.resolveNewsCoverImages

private fun NewsSummary.toUiItem(): BrowsingHistoryUiItem {
    val resolvedCovers = resolveNewsCoverImages(covers)
    return BrowsingHistoryUiItem(
        id = id,
        title = title,
        coverImageUrl = resolvedCovers.firstOrNull() ?: RemoteMediaUrls.validatedOrNull(coverUrl).orEmpty(),
        coverImages = resolvedCovers,
        publishTimeText = relativeTime(publishTime),
        contentType = contentType,
        commentCount = commentCount,
        readCount = readCount,
    )
}

/**
 * Only items are transformed; pageNum, pageSize, total and hasMore are copied unchanged from the
 * source page.
 */
private fun <T, R> PagedResult<T>.mapItems(transform: (T) -> R): PagedResult<R> {
    return PagedResult(
        items = items.map(transform),
        pageNum = pageNum,
        pageSize = pageSize,
        total = total,
        hasMore = hasMore,
    )
}

private const val HISTORY_PAGE_SIZE = 10

private const val VIDEO_CONTENT_TYPE = 1
