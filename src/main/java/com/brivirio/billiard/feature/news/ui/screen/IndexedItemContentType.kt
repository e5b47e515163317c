/*
 * Maps every list index to a null content type, reading items[index] first.
 */
package com.brivirio.billiard.feature.news.ui.screen

private class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { items[index]; return null }
}
