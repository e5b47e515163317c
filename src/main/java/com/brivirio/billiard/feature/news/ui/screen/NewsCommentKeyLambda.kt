/*
 * Turns a per-item key function into the index-based key that a lazy list needs, via items[index].
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

class NewsCommentKeyLambda(
    private val key: (NewsCommentUiItem) -> Any,
    private val items: List<NewsCommentUiItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
