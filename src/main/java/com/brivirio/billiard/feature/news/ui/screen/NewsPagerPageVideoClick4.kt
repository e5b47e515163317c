/*
 * Records a content-click analytics event for a news item with source page "home", then calls
 * onOpenVideo with the full state and the item's position in pageState.items. That position comes
 * from indexOf, so it is -1 if the item is not there.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerPageVideoClick4(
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
