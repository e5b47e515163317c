/*
 * Click handler that forwards the id of the captured news item to onOpenNewsDetail each time it is
 * invoked.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerPage4NewsDetailClick(
    private val onOpenNewsDetail: (String) -> Unit,
    private val news: NewsUiItem,
) : Function0<Unit> {
    override fun invoke() {
        onOpenNewsDetail(news.id)
    }
}
