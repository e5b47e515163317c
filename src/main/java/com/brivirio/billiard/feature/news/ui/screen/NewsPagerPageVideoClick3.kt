/*
 * Video click handler that records the same content-click event as the detail handler and then
 * opens video playback at the item's position in pageState.items. indexOf matches by equality and
 * yields -1 when the item is absent.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerPageVideoClick3(
    private val news: NewsUiItem,
    private val contentSubCategory: String,
    private val onOpenVideo: (Int, PagedListUiState<NewsUiItem>) -> Unit,
    private val pageState: PagedListUiState<NewsUiItem>,
) : () -> Unit {
    override fun invoke() {
        UmengTrack.contentClick(
            contentId = news.id,
            contentType = umengContentType(news),
            categoryId = contentSubCategory,
            sourcePage = "home",
        )
        onOpenVideo(pageState.items.indexOf(news), pageState)
    }
}
