/*
 * Animates the pager to the page after currentPage, suspending while the scroll animation runs.
 */
package com.brivirio.billiard.ui.screen

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToNextPage(
    pagerState: PagerState,
    currentPage: Int,
) {
    pagerState.animateScrollToPage(currentPage + 1)
}
