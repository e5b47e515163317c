/*
 * Describes the preview for one feed tab. Every field except tabKey defaults to an empty string,
 * zero or false.
 */
package com.brivirio.billiard.feature.news.ui.vm

data class FeedTabPreviewUi(
    val tabKey: String,
    val contentId: String = "",
    val coverImage: String = "",
    val videoUrl: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val initialized: Boolean = false,
    val isEmpty: Boolean = false,
    val anchorIndex: Int = 0
)
