/*
 * Click handler for a recommended match: it passes match.id first to onRecommendedMatchClick and
 * then to onOpenMatchDetail, so the report happens before the detail opens.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.RecommendedMatchUiItem

private class RecommendedMatchDetailClick(
    private val onRecommendedMatchClick: (String) -> Unit,
    private val match: RecommendedMatchUiItem,
    private val onOpenMatchDetail: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
            onRecommendedMatchClick(match.id)
            onOpenMatchDetail(match.id)
    }

}
