/*
 * Adapts an item-based content-type lambda to the index-based form lazy lists take, looking up
 * items[index] on each call.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryUiItem

internal class BrowsingHistoryItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<BrowsingHistoryUiItem?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
