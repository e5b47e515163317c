/*
 * Renders one segment of a news article inside a lazy list. Text segments go to HtmlContent, and
 * media segments go to NewsMediaItem. A video click is forwarded with the article's id and title.
 * An image click is turned into a position in galleryImageUrls and written to
 * imageGalleryInitialIndex. Only the media segment whose key equals firstVideoKey shows a video
 * cover.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.feature.news.ui.vm.NewsContentSegment

/**
 * Each invocation picks one segment by index, and all segments share the same detail, gallery list
 * and index state.
 */
class NewsDetailSegmentItem(
    private val items: List<NewsContentSegment>,
    private val firstVideoKey: String?,
    private val onOpenVideoFullscreen: (String, String?, String, String?) -> Unit,
    private val detail: NewsDetail,
    private val galleryImageUrls: List<String>,
    private val imageGalleryInitialIndex: MutableState<Int?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // The image handler uses indexOf, which returns the first match. For example, with gallery
        // [a, b, c], clicking b sets the state to 1. If an image URL is absent, indexOf returns -1
        // and the state stays unchanged.
        when (val segment = items[index]) {
            is NewsContentSegment.Text -> HtmlContent(html = segment.html)
            is NewsContentSegment.Media -> NewsMediaItem(
                media = segment.media,
                showVideoCover = segment.key == firstVideoKey,
                onVideoClick = { url, coverUrl ->
                    onOpenVideoFullscreen(
                        url,
                        detail.id,
                        detail.title,
                        coverUrl
                    )
                },
                onImageClick = { imageUrl ->
                    val idx = galleryImageUrls.indexOf(imageUrl)
                    if (idx >= 0) imageGalleryInitialIndex.value = idx
                },
            )
        }
    }

}
