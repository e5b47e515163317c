/*
 * Converts repository news records into the NewsUiItem shape the video player shows. It also
 * merges a freshly fetched first page of comments into a list that is already displayed. Both
 * mappers validate the cover URL, falling back to an empty string, and show the publish time as
 * relative text while keeping the raw value.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.data.repository.NewsSummary
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.core.ui.media.RemoteMediaUrls

private const val VIDEO_LIST_PAGE_SIZE = 10

private const val VIDEO_COMMENT_PAGE_SIZE = 10

private const val PREFETCH_THRESHOLD = 5

/**
 * A cover URL that fails validation becomes "", and any isTop value of 1 or more marks the item as
 * pinned.
 */
fun NewsSummary.toVideoUiItem(): NewsUiItem {
    return NewsUiItem(
        id = id,
        title = title,
        coverImage = RemoteMediaUrls.validatedOrNull(coverUrl).orEmpty(),
        publishTime = relativeTime(publishTime),
        rawPublishTime = rawPublishTime,
        authorName = authorNickname,
        authorAvatarUrl = authorAvatarUrl,
        videoUrl = videoUrl,
        readCount = readCount,
        commentCount = commentCount,
        likeCount = likeCount,
        width = width,
        height = height,
        coverWidth = coverWidth,
        coverHeight = coverHeight,
        favoriteCount = favoriteCount,
        shareCount = shareCount,
        isLiked = liked,
        isFavorited = favorited,
        
        contentType = contentType,
        isPinned = isTop >= 1
    )
}

/**
 * Detail records have no separate cover size, so the video width and height fill both pairs, and
 * detail items are never pinned.
 */
internal fun NewsDetail.toVideoUiItem(): NewsUiItem {
    return NewsUiItem(
        id = id,
        title = title,
        coverImage = RemoteMediaUrls.validatedOrNull(coverUrl).orEmpty(),
        publishTime = relativeTime(publishTime),
        rawPublishTime = publishTime,
        authorName = authorName,
        authorAvatarUrl = authorAvatar,
        videoUrl = videoUrl,
        readCount = readCount,
        commentCount = commentCount,
        likeCount = likeCount,
        width = width,
        height = height,
        coverWidth = width,
        coverHeight = height,
        favoriteCount = favoriteCount,
        shareCount = shareCount,
        isLiked = isLiked,
        isFavorited = isFavorited,
        
        contentType = contentType,
        isPinned = false
    )
}

fun prependNewTopLevelComments(
    existing: List<NewsCommentUiItem>,
    page1: List<NewsCommentUiItem>
): List<NewsCommentUiItem> {
    if (page1.isEmpty()) return existing
    // Only top-level comments, those without a parent, can be prepended. If page one has none, the
    // existing list is returned unchanged.
    val freshIds = page1.asSequence()
        .filter { it.source.parentId == null }
        .toList()
    if (freshIds.isEmpty()) return existing
    val existingIds = existing.mapTo(HashSet(existing.size)) { it.id }
    val onlyNew = freshIds.filter { it.id !in existingIds }
    val page1ById = page1.associateBy { it.id }
    // Existing entries that also appear on page one are swapped for the fresh copies in place. For
    // example, existing [A, B] and page one [C, A'] give [C, A', B].
    val mergedExisting = existing.map { page1ById[it.id] ?: it }
    return if (onlyNew.isEmpty()) mergedExisting else onlyNew + mergedExisting
}
