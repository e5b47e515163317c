/*
 * Turns an item-based content-type function into an index-based one by looking up the item in the
 * held list.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

class SeasonRankingContentTypeLambda(
    private val contentType: (SeasonRankingUiItem) -> Any?,
    private val items: List<SeasonRankingUiItem>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
