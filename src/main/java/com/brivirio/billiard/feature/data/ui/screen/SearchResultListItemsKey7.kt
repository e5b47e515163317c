/*
 * Index lookup throws IndexOutOfBoundsException when i is outside items.
 */
package com.brivirio.billiard.feature.data.ui.screen

class SearchResultListItemsKey7(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
