/*
 * Maps an index to the key of the item at that position.
 */
package com.brivirio.billiard.feature.data.ui.screen

class SearchResultListItemsKey10(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
