/*
 * Adapts a rich-text video tap into the fullscreen callback, adding the news detail and passing an
 * empty string when the media's cover URL is null.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.data.repository.RichTextMedia

private class RichTextVideoOpener(
    private val onOpenVideoFullscreen: (String, String, Long, NewsDetail) -> Unit,
    private val detail: NewsDetail,
) : (RichTextMedia, Long) -> Unit {
    override fun invoke(media: RichTextMedia, position: Long) {
        onOpenVideoFullscreen(media.url, media.coverUrl.orEmpty(), position, detail)
    }
}
