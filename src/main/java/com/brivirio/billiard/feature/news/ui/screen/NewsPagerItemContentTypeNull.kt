package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

/**
 * Index-based contentType that gives null for every item, so all items share one reuse type.
 */
internal class NewsPagerItemContentTypeNull(
    private val items: List<NewsUiItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type; the item is still looked up so a bad index fails here.
        items[index]
        return null
    }
}
