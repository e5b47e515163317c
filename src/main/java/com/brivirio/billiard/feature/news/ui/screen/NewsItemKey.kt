/*
 * Derives each key by passing the index and the item at that index to the given key function.
 */
package com.brivirio.billiard.feature.news.ui.screen

private class NewsItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(index, items.get(index))
    }
}
