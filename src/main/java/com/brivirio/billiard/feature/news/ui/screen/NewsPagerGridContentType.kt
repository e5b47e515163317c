/*
 * Turns a per-item content-type function into an index-based one by looking each index up in
 * items.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerGridContentType(
    private val contentType: (NewsUiItem) -> Any?,
    private val items: List<NewsUiItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
