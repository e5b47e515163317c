/*
 * Click handler for a recommended match's live action: it passes match.id to
 * onRecommendedLiveClick and then to onOpenMatchDetail, so a live tap also leads to detail.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.RecommendedMatchUiItem

private class RecommendedMatchLiveClick(
    private val onRecommendedLiveClick: (String) -> Unit,
    private val match: RecommendedMatchUiItem,
    private val onOpenMatchDetail: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
            onRecommendedLiveClick(match.id)
            onOpenMatchDetail(match.id)
    }

}
