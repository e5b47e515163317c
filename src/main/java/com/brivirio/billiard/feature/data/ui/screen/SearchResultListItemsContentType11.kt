/*
 * Adapts an item-based content-type function into an index-based lookup over items.
 */
package com.brivirio.billiard.feature.data.ui.screen

class SearchResultListItemsContentType11(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
