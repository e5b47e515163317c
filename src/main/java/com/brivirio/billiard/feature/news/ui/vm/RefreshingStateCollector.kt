/*
 * Casts each received value to PagedListUiState and emits its isRefreshing flag downstream; other
 * value types throw ClassCastException.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.paging.PagedListUiState
import kotlinx.coroutines.flow.FlowCollector

class RefreshingStateCollector<T>(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as PagedListUiState<*>).isRefreshing)
    }
}
