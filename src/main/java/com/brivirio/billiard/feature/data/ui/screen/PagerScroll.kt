/*
 * Animates the pager to the given page index and suspends until that scroll finishes.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollPagerToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
