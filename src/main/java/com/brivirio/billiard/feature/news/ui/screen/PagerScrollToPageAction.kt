/*
 * Suspending action that animates pagerState to page index; it returns when the animation ends or
 * the coroutine is cancelled.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

private class PagerScrollToPageAction(
    private val pagerState: PagerState,
    private val index: Int,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
                                pagerState.animateScrollToPage(index)
    }

}
