/*
 * Looks up items[i] and asks contentType for its row type.
 */
package com.brivirio.billiard.feature.data.ui.screen

class SearchResultListItemsContentType5(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
