/*
 * Adapts a key function over (index, item) to the index-only form that a lazy grid's key parameter
 * takes.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiItem

class HighlightReplayGridKeyLambda(
    private val key: (Int, HighlightReplayUiItem) -> Any,
    private val items: List<HighlightReplayUiItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
