/*
 * Adapts a per-comment content-type function into an index-based lookup over items, returning
 * whatever it gives, null included.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

class CommentReplyItemContentType(
    private val contentType: (NewsCommentUiItem) -> Any?,
    private val items: List<NewsCommentUiItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
