/*
 * Renders one recommended-match card of a lazy list. The index selects an item, the card gets a
 * width and exposure tracking, and its click callbacks are wrapped in handler objects. The
 * match-click and live-click handlers also receive onOpenMatchDetail, while onPlayerClick is
 * passed straight through.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.brivirio.billiard.core.analytics.ExposureTracker
import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.feature.news.ui.vm.RecommendedMatchUiItem

internal class RecommendedMatchItemContent(
    private val items: List<RecommendedMatchUiItem>,
    private val isSingleMatch: Boolean,
    private val recommendedMatchExposureTracker: ExposureTracker,
    private val onRecommendedMatchClick: (RecommendedMatchUiItem) -> Unit,
    private val onOpenMatchDetail: (RecommendedMatchUiItem) -> Unit,
    private val onReservationClick: (RecommendedMatchUiItem) -> Unit,
    private val onRecommendedLiveClick: (RecommendedMatchUiItem) -> Unit,
    private val onPlayerClick: (RecommendedMatchUiItem) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Exposure tracking is keyed by the match id and wraps the width modifier chosen below.
        val cardModifier = trackUmengExposure(
            modifier = if (isSingleMatch) {
                // fillParentMaxWidth is a member of LazyItemScope, so it is only reachable inside
                // with(scope).
                with(scope) { Modifier.fillParentMaxWidth() }
            } else {
                Modifier.width(RECOMMENDED_MATCH_CARD_WIDTH)
            },
            contentId = item.id,
            exposureTracker = recommendedMatchExposureTracker,
        )
        RecommendedMatchListItem(
            isSingleMatch = isSingleMatch,
            index = index,
            item = item,
            onRecommendedMatchClick = remember(onRecommendedMatchClick, item, onOpenMatchDetail) {
                NewsContentRecommendedMatchClick(
                    onRecommendedMatchClick,
                    item,
                    onOpenMatchDetail
                )
            },
            onReservationClick = remember(onReservationClick, item) {
                NewsContentReservationClick(onReservationClick, item)
            },
            onRecommendedLiveClick = remember(onRecommendedLiveClick, item, onOpenMatchDetail) {
                NewsContentRecommendedLiveClick(
                    onRecommendedLiveClick,
                    item,
                    onOpenMatchDetail
                )
            },
            onPlayerClick = onPlayerClick,
            modifier = cardModifier,
        )
    }
}
