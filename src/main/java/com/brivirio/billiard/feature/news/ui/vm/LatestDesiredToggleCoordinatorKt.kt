/*
 * Applies a wanted like or favorite state to a comment or news detail and moves the count by one,
 * never below zero.
 */
@file:JvmName("LatestDesiredToggleCoordinatorKt")

package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.data.repository.NewsDetail

fun NewsCommentUiItem.withLikedState(targetLiked: Boolean): NewsCommentUiItem {
    // Returning early when the state already matches keeps a repeated call from moving the count
    // twice.
    if (liked == targetLiked) return this
    val nextCount = if (targetLiked) {
        likeCount + 1
    } else {
        (likeCount - 1).coerceAtLeast(0)
    }
    // The nested source gets the same liked state and count so it stays in step with the item.
    return copy(
        liked = targetLiked,
        likeCount = nextCount,
        source = source.copy(
            liked = targetLiked,
            likeCount = nextCount
        )
    )
}

fun NewsDetail.withFavoriteState(targetFavorited: Boolean): NewsDetail {
    if (isFavorited == targetFavorited) return this
    return copy(
        isFavorited = targetFavorited,
        favoriteCount = if (targetFavorited) {
            favoriteCount + 1
        } else {
            (favoriteCount - 1).coerceAtLeast(0)
        }
    )
}
