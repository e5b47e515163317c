/*
 * Maps a list index to a content type by applying contentType to items[index].
 */
package com.brivirio.billiard.feature.news.ui.screen

/**
 * itemContentType lambda — `LazyListScope.items(contentType = ...)`。
 */
internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
