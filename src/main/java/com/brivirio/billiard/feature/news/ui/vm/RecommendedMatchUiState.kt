/*
 * Holds the recommended match list together with its loading, refreshing, error and loaded flags
 * as one immutable UI state.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

data class RecommendedMatchUiState(
    val items: List<RecommendedMatchUiItem> = emptyList(),
    val isInitialLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: AppError? = null,
    val hasLoaded: Boolean = false,
) : UiState {
    /**
     * Either flag alone makes this true, so a refresh also reports loading.
     */
    val isLoading: Boolean get() = isInitialLoading || isRefreshing
    /**
     * Returns items as is, without any filtering.
     */
    val visibleItems: List<RecommendedMatchUiItem> get() = items
}
