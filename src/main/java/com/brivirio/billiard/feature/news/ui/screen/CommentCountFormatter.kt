package com.brivirio.billiard.feature.news.ui.screen

// Prefers a positive total (clamped to the Int range), otherwise the given fallback count.
internal fun displayCommentCount(
    total: Long,
    fallbackCount: Int,
): Int {
    // A total of 5_000_000_000 becomes Int.MAX_VALUE; a total of 0 or less returns fallbackCount.
    return total
        .takeIf { it > 0 }
        ?.coerceAtMost(Int.MAX_VALUE.toLong())
        ?.toInt()
        ?: fallbackCount
}
