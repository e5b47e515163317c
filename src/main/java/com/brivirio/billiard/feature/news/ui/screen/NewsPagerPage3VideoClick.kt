/*
 * Click handler that opens a video. It finds news in pageState.items with indexOf, which compares
 * by equals and gives -1 when the item is absent, and passes that index with the whole page state
 * to onOpenVideo.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerPage3VideoClick(
    private val onOpenVideo: (Int, PagedListUiState<NewsUiItem>) -> Unit,
    private val pageState: PagedListUiState<NewsUiItem>,
    private val news: NewsUiItem,
) : Function0<Unit> {
    override fun invoke() {
        onOpenVideo(pageState.items.indexOf(news), pageState)
    }
}
