/*
 * Jumps the pager, without animation, to the selected category; skipped when it is already the
 * current page.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToSelectedCategory(
    pagerState: PagerState,
    selectedCategoryIndex: Int,
) {
    if (selectedCategoryIndex != pagerState.currentPage) {
        pagerState.scrollToPage(selectedCategoryIndex)
    }
}
