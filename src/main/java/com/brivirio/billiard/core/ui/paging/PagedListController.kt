/*
 * Runs paged loading for a list screen whose state lives elsewhere: it is read through
 * stateProvider and written through stateUpdater, and each fetch runs in scope through loadPage.
 * refresh fetches the first page and replaces the items, while loadMore fetches the next page and
 * combines it with the current items through mergeItems. When a request finishes, it compares its
 * captured request key and generation with the current ones and drops its result if either has
 * changed. replaceState and replacePage bump the generation, which makes any request launched
 * before them discard its result. mergeItemsByStableKey is a key-based merge that can be passed in
 * as mergeItems.
 */
package com.brivirio.billiard.core.ui.paging

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.PagedResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PagedListController<T, K>(
    private val scope: CoroutineScope,
    private val stateProvider: () -> PagedListUiState<T>,
    private val stateUpdater: (PagedListUiState<T>) -> Unit,
    private val loadPage: suspend (requestKey: K, pageNum: Int, pageSize: Int) -> AppResult<PagedResult<T>>,
    private val requestKeyProvider: () -> K,
    private val mergeItems: (existing: List<T>, incoming: List<T>) -> List<T> = { existing, incoming -> existing + incoming },
    private val onRefreshFailure: suspend (error: AppError, isInitialLoad: Boolean) -> Unit = { _, _ -> },
    private val firstPageNum: Int = 1,
    private val defaultPageSize: Int = 10
) {
    // Bumped whenever the state is replaced wholesale, so that responses to older requests are dropped.
    private var generation: Long = 0
    // Counts consecutive automatic loadMore calls made because a page added nothing after merging;
    // it is reset on any growth, on refresh success, and when the cap is reached.
    private var zeroGrowthContinueCount = 0

    val currentState: PagedListUiState<T> get() = stateProvider()

    fun newState(): PagedListUiState<T> = PagedListUiState(pageSize = defaultPageSize)

    // Bumping the generation first means no request launched before this call can overwrite the
    // new state or its loading flags.
    fun replaceState(newState: PagedListUiState<T>) {
        generation++
        stateUpdater(newState)
    }

    // Passing an empty existing list through mergeItems lets a key-based merge also collapse
    // duplicates inside the page itself.
    fun replacePage(page: PagedResult<T>) {
        generation++
        stateUpdater(
            currentState.copy(
                items = mergeItems(emptyList(), page.items),
                isInitialLoading = false,
                isRefreshing = false,
                isLoadingMore = false,
                initialError = null,
                loadMoreError = null,
                isEndReached = !page.hasMore,
                pageNum = page.pageNum,
                pageSize = page.pageSize,
                total = page.total
            )
        )
    }

    // Loads only when nothing has been fetched yet, meaning pageNum is below firstPageNum, the
    // list is empty and no first load is running.
    fun enter() {
        val state = currentState
        if (state.pageNum < firstPageNum && state.items.isEmpty() && !state.isInitialLoading) {
            refresh()
        }
    }

    // Sets no loading flags and checks none, so it can overlap refresh or loadMore; its
    // replacePage then bumps the generation, and their results are dropped.
    fun reloadQuietly() {
        val key = requestKeyProvider()
        val snapshotGeneration = generation
        scope.launch {
            val result = loadPage(key, firstPageNum, defaultPageSize)
            if (key != requestKeyProvider() || snapshotGeneration != generation) return@launch
            when (result) {
                is AppResult.Success -> replacePage(result.value)
                is AppResult.Failure -> onRefreshFailure(result.error, false)
            }
        }
    }

    fun refresh() {
        val state = currentState
        if (state.isInitialLoading || state.isRefreshing || state.isLoadingMore) return
        // An empty list shows full-screen loading and a non-empty one shows the refresh indicator;
        // the same value later decides whether a failure becomes initialError.
        val shouldShowInitialLoading = state.items.isEmpty()
        stateUpdater(
            state.copy(
                isInitialLoading = shouldShowInitialLoading,
                isRefreshing = !shouldShowInitialLoading,
                initialError = null,
                loadMoreError = null,
                isEndReached = false
            )
        )
        val key = requestKeyProvider()
        val snapshotGeneration = generation
        scope.launch {
            val result = loadPage(key, firstPageNum, defaultPageSize)
            if (key != requestKeyProvider() || snapshotGeneration != generation) {
                // If only the key changed, this refresh clears the flags it set; if the generation
                // moved, the replacing state owns the flags and is left alone.
                if (snapshotGeneration == generation) {
                    stateUpdater(currentState.copy(isInitialLoading = false, isRefreshing = false))
                }
                return@launch
            }
            when (result) {
                is AppResult.Success -> applyRefreshSuccess(result.value)
                is AppResult.Failure -> applyRefreshFailure(result.error, shouldShowInitialLoading)
            }
        }
    }

    fun loadMore() {
        val state = currentState
        // The loading flags make refresh and loadMore mutually exclusive, and a reached end stops
        // paging.
        if (state.isInitialLoading || state.isRefreshing || state.isLoadingMore || state.isEndReached) return
        // Paging needs at least one loaded page and no initial error.
        if (state.initialError != null || state.items.isEmpty()) return
        // It uses the state's pageSize rather than defaultPageSize; for example, pageNum 3
        // requests page 4.
        val nextPageNum = state.pageNum + 1
        val pageSize = state.pageSize
        stateUpdater(
            state.copy(
                isLoadingMore = true,
                loadMoreError = null
            )
        )
        val key = requestKeyProvider()
        val snapshotGeneration = generation

        scope.launch {
            val result = loadPage(key, nextPageNum, pageSize)
            if (key != requestKeyProvider() || snapshotGeneration != generation) {
                // Stale response: only clear the loading flag this request set.
                if (snapshotGeneration == generation && currentState.isLoadingMore) {
                    stateUpdater(
                        currentState.copy(
                            isLoadingMore = false
                        )
                    )
                }
                return@launch
            }
            when (result) {
                is AppResult.Success -> applyLoadMoreSuccess(result.value, nextPageNum)
                is AppResult.Failure -> stateUpdater(
                    currentState.copy(
                        isLoadingMore = false,
                        loadMoreError = result.error
                    )
                )
            }
        }
    }

    fun retryInitial() {
        val state = currentState
        // Also refreshes an empty list that has no error; refresh's own guard prevents duplicate
        // requests.
        if (state.initialError != null || state.items.isEmpty()) {
            refresh()
        }
    }

    fun retryLoadMore() {
        if (currentState.loadMoreError != null) {
            loadMore()
        }
    }

    private fun applyRefreshSuccess(page: PagedResult<T>) {
        zeroGrowthContinueCount = 0
        replacePage(page)
    }

    // Only a failed first load stores initialError, while a failed refresh keeps the items and
    // reports only through onRefreshFailure.
    private suspend fun applyRefreshFailure(error: AppError, isInitialLoad: Boolean) {
        stateUpdater(
            currentState.copy(
                isInitialLoading = false,
                isRefreshing = false,
                initialError = if (isInitialLoad) error else null,
                loadMoreError = null
            )
        )
        onRefreshFailure(error, isInitialLoad)
    }

    private fun applyLoadMoreSuccess(page: PagedResult<T>, requestedPageNum: Int) {
        val previous = currentState
        val merged = mergeItems(previous.items, page.items)
        // Growth is measured after merging: with 20 existing items and a page of 10 whose keys all
        // repeat, merged has 20 items and newItemsCount is 0.
        val newItemsCount = merged.size - previous.items.size
        stateUpdater(
            previous.copy(
                items = merged,
                isLoadingMore = false,
                loadMoreError = null,
                isEndReached = !page.hasMore,
                pageNum = maxOf(previous.pageNum, page.pageNum, requestedPageNum),
                pageSize = page.pageSize,
                total = page.total
            )
        )

        // A non-empty page that added nothing after merging: fetch the next one, a bounded number of times.
        if (newItemsCount == 0 && page.hasMore && page.items.isNotEmpty()) {
            // By this point stateUpdater has cleared isLoadingMore, so this loadMore passes its
            // guard; after 5 chained empty pages it stops and resets the counter.
            if (zeroGrowthContinueCount < MAX_ZERO_GROWTH_CONTINUES) {
                zeroGrowthContinueCount++
                loadMore()
            } else {
                zeroGrowthContinueCount = 0
            }
        } else {
            zeroGrowthContinueCount = 0
        }
    }

    private companion object {
        const val MAX_ZERO_GROWTH_CONTINUES = 5
    }
}

/**
 * Merges two lists by key; an incoming item replaces an existing one with the same key
 * while keeping the position where that key first appeared.
 */
fun <T, K> mergeItemsByStableKey(
    existing: List<T>,
    incoming: List<T>,
    keySelector: (T) -> K
): List<T> {
    // Two empty inputs return early without allocating the map.
    if (existing.isEmpty() && incoming.isEmpty()) return emptyList()
    // LinkedHashMap keeps the first insertion order, and reassigning a key keeps its slot; for
    // example, existing [a1, b1] and incoming [b2, c1] give [a1, b2, c1].
    val map = LinkedHashMap<K, T>(existing.size + incoming.size)
    for (item in existing) {
        map[keySelector(item)] = item
    }
    for (item in incoming) {
        map[keySelector(item)] = item
    }
    return map.values.toList()
}
