/*
 * Maps a list index to an item key by applying key to items[index].
 */
package com.brivirio.billiard.feature.news.ui.screen

/**
 * itemKey lambda — `LazyListScope.items(key = ...)`。
 */
internal class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
