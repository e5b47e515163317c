/*
 * Reports the pager's settled page to a callback until the calling coroutine is cancelled.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun watchSettledCategory(
    pagerState: PagerState,
    onCategoryChanged: (Int) -> Unit,
) {
    // Only settled pages are read, so a swipe still in motion fires nothing, and
    // distinctUntilChanged skips repeats.
    snapshotFlow { pagerState.settledPage }
        .distinctUntilChanged()
        .collect(CategoryChangeCollector(onCategoryChanged))
}
