/*
 * Turns a per-comment key function into an index-based lookup over items; an index outside the
 * list throws IndexOutOfBoundsException.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

class CommentReplyItemKey(
    private val key: (NewsCommentUiItem) -> Any,
    private val items: List<NewsCommentUiItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
