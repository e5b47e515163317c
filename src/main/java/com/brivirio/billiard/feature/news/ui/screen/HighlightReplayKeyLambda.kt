/*
 * Builds the key for an index by passing that index and its item to the supplied key function.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiItem

internal class HighlightReplayKeyLambda(
    private val key: (Int, HighlightReplayUiItem) -> Any,
    private val items: List<HighlightReplayUiItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
