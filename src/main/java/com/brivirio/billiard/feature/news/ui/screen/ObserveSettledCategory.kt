/*
 * Reports each new settled pager page to onCategoryChanged and suspends until its coroutine is
 * cancelled.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun observePagerSettledCategory(
    pagerState: PagerState,
    onCategoryChanged: (Int) -> Unit,
) {
    // Because repeated pages are dropped, settling again on the same page does not call the
    // callback.
    snapshotFlow { pagerState.settledPage }
        .distinctUntilChanged()
        .collect { page -> onCategoryChanged(page) }
}
