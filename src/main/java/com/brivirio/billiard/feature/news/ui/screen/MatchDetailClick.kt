/*
 * Wraps the open-detail callback as a no-argument function that passes the captured match's id
 * when invoked.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.RecommendedMatchUiItem

private class MatchDetailClick(
    private val onOpenMatchDetail: (String) -> Unit,
    private val match: RecommendedMatchUiItem,
) : () -> Unit {
    override fun invoke() {
        onOpenMatchDetail(match.id)
    }
}
