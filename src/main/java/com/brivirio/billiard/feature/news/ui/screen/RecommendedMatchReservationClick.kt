/*
 * Click handler that passes only match.id to onReservationClick; unlike the detail and live
 * handlers, it calls no open-detail callback.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.RecommendedMatchUiItem

private class RecommendedMatchReservationClick(
    private val onReservationClick: (String) -> Unit,
    private val match: RecommendedMatchUiItem,
) : () -> Unit {
    override fun invoke() {
                            onReservationClick(match.id)
    }

}
