/*
 * Index-to-key adapter whose key function must return a non-null key for each item.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerItemKey(
    private val key: (NewsUiItem) -> Any,
    private val items: List<NewsUiItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
