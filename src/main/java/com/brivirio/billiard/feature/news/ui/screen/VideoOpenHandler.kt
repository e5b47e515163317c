/*
 * Turns a tap on rich-text video into a fullscreen request. It forwards the media URL, the cover
 * URL, the start position in milliseconds and the article detail fixed at construction.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.data.repository.RichTextMedia

internal class VideoOpenHandler(
    private val onOpenVideoFullscreen: (String, String, Long, NewsDetail) -> Unit,
    private val detail: NewsDetail
) : (RichTextMedia, Long) -> Unit {

    override fun invoke(media: RichTextMedia, startPositionMs: Long) {
        onOpenVideoFullscreen(
            media.url,
            media.coverUrl.orEmpty(),
            startPositionMs,
            detail
        )
    }

}
