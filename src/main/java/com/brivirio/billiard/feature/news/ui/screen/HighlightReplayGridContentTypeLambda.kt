package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiItem

class HighlightReplayGridContentTypeLambda(
    private val items: List<HighlightReplayUiItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type is set; the item is only looked up.
        items[index]
        // Null for every index, so all items share one content type.
        return null
    }
}
