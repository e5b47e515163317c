/*
 * Collects Boolean refreshing flags and, on each false value, lets the view model apply any
 * deferred recommended-match refresh.
 */
package com.brivirio.billiard.feature.news.ui.vm

import kotlinx.coroutines.flow.FlowCollector

internal class RecommendedRefreshCollector<T>(
    private val viewModel: NewsViewModel,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val refreshing = value as Boolean
        if (!refreshing) {
            viewModel.finishRecommendedRefreshIfPageReady()
        }
    }
}
