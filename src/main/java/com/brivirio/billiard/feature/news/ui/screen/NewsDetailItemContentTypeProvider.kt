/*
 * Maps a lazy-list index to its item's content type through the given function.
 */
package com.brivirio.billiard.feature.news.ui.screen

class NewsDetailItemContentTypeProvider(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
