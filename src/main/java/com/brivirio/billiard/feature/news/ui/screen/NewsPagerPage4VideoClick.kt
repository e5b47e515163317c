/*
 * Behaves like NewsPagerPage3VideoClick: it looks up news in pageState.items by equals, getting -1
 * if it is missing, and calls onOpenVideo with that position and the page state.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerPage4VideoClick(
    private val onOpenVideo: (Int, PagedListUiState<NewsUiItem>) -> Unit,
    private val pageState: PagedListUiState<NewsUiItem>,
    private val news: NewsUiItem,
) : Function0<Unit> {
    override fun invoke() {
        onOpenVideo(pageState.items.indexOf(news), pageState)
    }
}
