/*
 * Turns a per-item key function into an index-based one, and an out-of-range index throws from
 * items[index].
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerGridItemKey(
    private val key: (NewsUiItem) -> Any?,
    private val items: List<NewsUiItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
