/*
 * Maps each in-range index to a null content type, so all replay items share one type; an
 * out-of-range index throws from the list read.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiItem

internal class HighlightReplayContentTypeLambda(
    private val items: List<HighlightReplayUiItem>,
) : (Int) -> Any? {
    // 不区分内容类型，只做下标访问
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
