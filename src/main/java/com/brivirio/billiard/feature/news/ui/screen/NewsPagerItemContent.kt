/*
 * Renders one item of a lazy staggered news grid as a VideoCard. The index picks the item from
 * items. The click handler records a content-click analytics event and then opens video playback
 * with the whole paged state. The card modifier sends exposure events for the item's id to the
 * shared tracker.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.brivirio.billiard.core.analytics.ExposureTracker
import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerItemContent(
    private val items: List<NewsUiItem>,
    private val contentSubCategory: String,
    private val onOpenVideo: (Int, PagedListUiState<NewsUiItem>) -> Unit,
    private val pageState: PagedListUiState<NewsUiItem>,
    private val contentExposureTracker: ExposureTracker,
    private val isActive: Boolean,
) : @Composable LazyStaggeredGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyStaggeredGridItemScope,
        index: Int,
    ) {
        val news = items[index]
        VideoCard(
            news = news,
            onClick = remember(news, contentSubCategory, onOpenVideo, pageState) {
                NewsPagerPageVideoClick3(news, contentSubCategory, onOpenVideo, pageState)
            },
            modifier = trackUmengExposure(
                modifier = Modifier,
                contentId = news.id,
                exposureTracker = contentExposureTracker,
                active = isActive,
            ),
        )
    }
}
