/*
 * Maps a list index to contentType of the element there; out-of-range indexes throw.
 */
package com.brivirio.billiard.feature.news.ui.screen

class NewsDetailItemContentTypeLambda(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
