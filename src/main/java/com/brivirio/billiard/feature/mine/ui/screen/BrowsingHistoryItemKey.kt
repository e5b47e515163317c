/*
 * Maps a lazy list index to an item key by passing items[index] to the supplied key lambda.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryUiItem

internal class BrowsingHistoryItemKey(
    private val key: (Any?) -> Any,
    private val items: List<BrowsingHistoryUiItem?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
