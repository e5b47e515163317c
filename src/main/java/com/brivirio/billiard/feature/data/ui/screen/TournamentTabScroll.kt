/*
 * Animates the pager to the given page, suspending until the scroll animation completes.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.pager.PagerState

private suspend fun PagerState.animateToTargetPage(targetPage: Int) {
    animateScrollToPage(page = targetPage)
}
