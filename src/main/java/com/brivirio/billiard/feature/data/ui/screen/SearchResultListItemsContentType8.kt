/*
 * Index-to-content-type adapter; i outside items throws IndexOutOfBoundsException.
 */
package com.brivirio.billiard.feature.data.ui.screen

class SearchResultListItemsContentType8(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
