/*
 * Lets a per-item content type function serve an index-based lazy list by looking up items[index]
 * first.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

class NewsCommentContentTypeLambda(
    private val contentType: (NewsCommentUiItem) -> Any?,
    private val items: List<NewsCommentUiItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
