/*
 * Jumps the pager to the selected category without animation, and skips the call if that page is
 * already current.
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
