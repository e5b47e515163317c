/*
 * Turns an item-based key function into an index-based one over the held list.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

class SeasonRankingKeyLambda(
    private val key: (SeasonRankingUiItem) -> Any,
    private val items: List<SeasonRankingUiItem>,
) : (Int) -> Any {
    /**
     * For example, index 2 returns key(items[2]), and an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
