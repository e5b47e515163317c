/*
 * Maps a list index to the key of that element; out-of-range indexes throw.
 */
package com.brivirio.billiard.feature.news.ui.screen

class NewsDetailItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
