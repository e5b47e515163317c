package com.brivirio.billiard.core.ui.media

import com.brivirio.billiard.core.data.repository.NewsCover

/**
 * 按 sortOrder 排序，取有效的封面 URL，最多 [maxCount] 个。
 */
fun resolveNewsCoverImages(covers: List<NewsCover>, maxCount: Int = 3): List<String> =
    covers
        .sortedBy { it.sortOrder }
        .mapNotNull { RemoteMediaUrls.validatedOrNull(it.coverUrl) }
        .take(maxCount)
