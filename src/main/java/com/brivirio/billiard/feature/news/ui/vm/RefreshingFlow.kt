/*
 * Boolean flow that collects a paged-list state flow and forwards each state's isRefreshing flag
 * through RefreshingStateCollector, one value per upstream emission.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.paging.PagedListUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RefreshingFlow(
    private val upstream: Flow<PagedListUiState<*>>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(RefreshingStateCollector<PagedListUiState<*>>(collector))
    }
}
