/*
 * Suspends while the pager animates to the given page index.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
