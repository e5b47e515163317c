/*
 * Snapshot of a list paged by date cursors: the items, initial-load and refresh flags, and for
 * each direction a loading flag, an error, an end-reached flag and a cursor date.
 */
package com.brivirio.billiard.core.ui.paging

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

/**
 * Shared paging state for lists that are paged by date cursors in both directions.
 */
data class DateCursorPagedListUiState<T>(
    val items: List<T> = emptyList(),
    val hasLoaded: Boolean = false,
    val isInitialLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val initialError: AppError? = null,
    val isLoadingEarlier: Boolean = false,
    val earlierError: AppError? = null,
    val isEarlierEndReached: Boolean = false,
    val earlierCursorDate: String? = null,
    val isLoadingLater: Boolean = false,
    val laterError: AppError? = null,
    val isLaterEndReached: Boolean = false,
    val laterCursorDate: String? = null,
) : UiState {
    /**
     * True only after a finished, error-free load that returned no items; false before the first
     * load.
     */
    val isEmptySuccess: Boolean
        get() = hasLoaded && !isInitialLoading && initialError == null && items.isEmpty()

    /**
     * True while any of the four loading flags is set.
     */
    val isBusy: Boolean
        get() = isInitialLoading || isRefreshing || isLoadingEarlier || isLoadingLater
}
