/*
 * Maps index i to the content type of the item at i.
 */
package com.brivirio.billiard.feature.data.ui.screen

class SearchResultListItemsContentType2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
