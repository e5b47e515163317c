/*
 * Renders one article body segment per lazy-list index. Text segments become HTML, and media
 * segments become a NewsMediaItem whose fullscreen-video and image-preview actions are built from
 * the article detail and gallery URLs.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.feature.news.ui.vm.NewsContentSegment

class NewsDetailMediaSegmentItem(
    private val items: List<NewsContentSegment>,
    private val firstVideoKey: String?,
    private val onOpenVideoFullscreen: (String, String?, List<NewsVideoQuality>, String?) -> Unit,
    private val detail: NewsDetail?,
    private val galleryImageUrls: List<String>,
    private val imageGalleryInitialIndex: MutableState<Int?>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Only the media segment whose key equals firstVideoKey autoplays.
        when (val segment = items[index]) {
            is NewsContentSegment.Text -> HtmlContent(html = segment.html)
            is NewsContentSegment.Media -> NewsMediaItem(
                media = segment.media,
                autoplay = segment.key == firstVideoKey,
                onOpenVideoFullscreen = remember(onOpenVideoFullscreen, detail) {
                    NewsDetailVideoFullscreenAction(onOpenVideoFullscreen, detail)
                },
                onOpenImagePreview = remember(galleryImageUrls) {
                    // imageGalleryInitialIndex is not a remember key, so a different state object
                    // passed in is not picked up until galleryImageUrls changes.
                    NewsGalleryOpenAction(galleryImageUrls, imageGalleryInitialIndex)
                }
            )
        }
    }
}
