/*
 * Shows the user's feedback records as a paged list. Paging state and the load flow live in
 * PagedListViewModel, which calls loadPage with a page number and size. It joins each page onto
 * the list through mergePageItems. This class supplies those two hooks and routes each event to
 * the matching base operation.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.brivirio.billiard.core.data.repository.FeedbackRecord
import com.brivirio.billiard.core.data.repository.FeedbackRepository
import com.brivirio.billiard.core.ui.paging.PagedListViewModel
import com.brivirio.billiard.core.ui.paging.mergeItemsByStableKey

/**
 * Passed as defaultPageSize, so each request asks the repository for up to 10 records.
 */
private const val FEEDBACK_RECORD_PAGE_SIZE = 10

class FeedbackRecordsViewModel(
    private val repository: FeedbackRepository,
) : PagedListViewModel<FeedbackRecord, FeedbackRecordsUiEvent, FeedbackRecordsUiEffect>(
    defaultPageSize = FEEDBACK_RECORD_PAGE_SIZE,
) {
    /**
     * Merges pages keyed on each record's id through mergeItemsByStableKey.
     */
    override fun mergePageItems(existing: List<FeedbackRecord>, incoming: List<FeedbackRecord>): List<FeedbackRecord> {
        return mergeItemsByStableKey(existing, incoming, FeedbackRecord::id)
    }

    /**
     * Fetches one page straight from FeedbackRepository; its result type comes from the repository
     * call.
     */
    override suspend fun loadPage(pageNum: Int, pageSize: Int) =
        repository.loadFeedbackRecordsPage(pageNum, pageSize)

    override fun onEvent(event: FeedbackRecordsUiEvent) {
        when (event) {
            FeedbackRecordsUiEvent.Enter -> enterPagedList()
            FeedbackRecordsUiEvent.OnRefresh -> refreshPagedList()
            FeedbackRecordsUiEvent.LoadMore -> loadMorePagedList()
            FeedbackRecordsUiEvent.RetryInitial -> retryInitialPagedList()
            FeedbackRecordsUiEvent.RetryLoadMore -> retryLoadMorePagedList()
        }
    }

    companion object {
        /**
         * Builds the view model with the given repository for ViewModelProvider.
         */
        fun factory(repository: FeedbackRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer { FeedbackRecordsViewModel(repository) }
        }
    }
}
