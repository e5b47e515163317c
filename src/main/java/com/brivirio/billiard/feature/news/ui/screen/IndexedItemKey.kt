/*
 * Adapts a key function taking (index, item) into one taking only an index, by looking up
 * items[index].
 */
package com.brivirio.billiard.feature.news.ui.screen

private class IndexedItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { return key(index, items[index]) }
}
