/*
 * Turns an item-based key function into an index-based one.
 */
package com.brivirio.billiard.feature.data.ui.screen

class SearchResultListItemsKey4(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
