/*
 * Manages a list that pages in two directions by date cursor: a first load fetches a window, then
 * earlier and later pages extend it at either end. State is read and written only through the
 * supplied provider and updater callbacks. Each public action checks the current state, marks a
 * loading flag, and starts a coroutine through launchRequest. When the request returns, the result
 * is applied only if the request key and the generation counter still match their values at
 * launch; otherwise it is dropped. A failure is routed to applyFailure, which clears the matching
 * loading flag and records the error.
 */
package com.brivirio.billiard.core.ui.paging

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DateCursorPage
import com.brivirio.billiard.core.data.repository.DateCursorRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * By default, earlier pages are placed in front of the existing items and later pages after them,
 * so the list keeps its date order.
 */
class DateCursorPagedListController<T, K>(
    private val scope: CoroutineScope,
    private val stateProvider: () -> DateCursorPagedListUiState<T>,
    private val stateUpdater: (DateCursorPagedListUiState<T>) -> Unit,
    private val loadPage: suspend (K, DateCursorRequest) -> AppResult<DateCursorPage<T>>,
    private val requestKeyProvider: () -> K,
    private val mergeEarlierItems: (existing: List<T>, incoming: List<T>) -> List<T> = { existing, incoming ->
        incoming + existing
    },
    private val mergeLaterItems: (existing: List<T>, incoming: List<T>) -> List<T> = { existing, incoming ->
        existing + incoming
    },
    private val onRefreshFailure: suspend (AppError, Boolean) -> Unit = { _, _ -> }
) {
    // Each request stores this value when it starts and is ignored if the value has changed by the
    // time it finishes. Only replaceState and refresh increase it.
    private var generation: Long = 0

    /** 读最新状态。 */
    fun getCurrentState(): DateCursorPagedListUiState<T> = stateProvider()

    fun newState(): DateCursorPagedListUiState<T> = DateCursorPagedListUiState()

    /** 整体替换状态，并让所有在飞的旧请求作废。 */
    fun replaceState(newState: DateCursorPagedListUiState<T>) {
        generation += 1
        stateUpdater(newState)
    }

    fun enter() {
        val state = getCurrentState()
        // Entering does nothing once a load has succeeded or while any request is running, so
        // entering again does not fetch again.
        if (!state.hasLoaded && !state.isBusy) {
            loadInitial(isRefresh = false)
        }
    }

    fun refresh() {
        val state = getCurrentState()
        if (state.isRefreshing) return

        // While the first load is still running, refresh only sets the flag and starts no second
        // request; the running request's result is used.
        if (state.isInitialLoading) {
            stateUpdater(state.copy(isRefreshing = true))
            return
        }

        // loadInitial clears the earlier and later loading flags. Raising the generation drops
        // their results, so an old page cannot be merged into the refreshed list.
        if (state.isLoadingEarlier || state.isLoadingLater) {
            generation += 1
        }
        loadInitial(isRefresh = true)
    }

    fun loadEarlier() {
        val state = getCurrentState()
        // A null or blank cursor becomes empty, and the check below then stops the load.
        val cursor = state.earlierCursorDate?.trim().orEmpty()
        if (state.isBusy || !state.hasLoaded || state.initialError != null || state.isEarlierEndReached) {
            return
        }
        if (cursor.isEmpty()) return

        stateUpdater(state.copy(isLoadingEarlier = true, earlierError = null))
        launchRequest(DateCursorRequest.Earlier(cursorDate = cursor)) { page ->
            val current = getCurrentState()
            // The end is reached when the server returns no cursor or returns the cursor that was
            // just sent. Without the second test, a repeated cursor would fetch the same page
            // again and again.
            val nextCursor = page.earlierCursorDate.normalizedCursor()
            stateUpdater(
                current.copy(
                    items = mergeEarlierItems(current.items, page.items),
                    isLoadingEarlier = false,
                    earlierError = null,
                    isEarlierEndReached = nextCursor == null || nextCursor == cursor,
                    earlierCursorDate = nextCursor
                )
            )
        }
    }

    fun loadLater() {
        val state = getCurrentState()
        val cursor = state.laterCursorDate?.trim().orEmpty()
        if (state.isBusy || !state.hasLoaded || state.initialError != null || state.isLaterEndReached) {
            return
        }
        if (cursor.isEmpty()) return

        stateUpdater(state.copy(isLoadingLater = true, laterError = null))
        launchRequest(DateCursorRequest.Later(cursorDate = cursor)) { page ->
            val current = getCurrentState()
            // The end is reached when no cursor comes back or the same cursor returns, as for
            // earlier pages.
            val nextCursor = page.laterCursorDate.normalizedCursor()
            stateUpdater(
                current.copy(
                    items = mergeLaterItems(current.items, page.items),
                    isLoadingLater = false,
                    laterError = null,
                    isLaterEndReached = nextCursor == null || nextCursor == cursor,
                    laterCursorDate = nextCursor
                )
            )
        }
    }

    fun retryInitial() {
        // Retries when the last load failed or nothing has loaded yet.
        if (getCurrentState().initialError != null || !getCurrentState().hasLoaded) {
            loadInitial(isRefresh = false)
        }
    }

    fun retryEarlier() {
        if (getCurrentState().earlierError != null) {
            loadEarlier()
        }
    }

    fun retryLater() {
        if (getCurrentState().laterError != null) {
            loadLater()
        }
    }

    private fun loadInitial(isRefresh: Boolean) {
        val state = getCurrentState()
        // A refresh goes ahead even while busy; refresh() has already raised the generation for
        // any edge loads still running.
        if (state.isBusy && !isRefresh) return

        stateUpdater(
            state.copy(
                isInitialLoading = state.items.isEmpty(),
                isRefreshing = isRefresh,
                initialError = null,
                isLoadingEarlier = false,
                earlierError = null,
                isLoadingLater = false,
                laterError = null
            )
        )

        launchRequest(DateCursorRequest.Initial) { page ->
            val earlierCursor = page.earlierCursorDate.normalizedCursor()
            val laterCursor = page.laterCursorDate.normalizedCursor()
            // A successful first load replaces the whole state, dropping old items and errors. A
            // missing cursor marks that end as reached at once.
            stateUpdater(
                DateCursorPagedListUiState(
                    items = mergeLaterItems(emptyList(), page.items),
                    hasLoaded = true,
                    earlierCursorDate = earlierCursor,
                    isEarlierEndReached = earlierCursor == null,
                    laterCursorDate = laterCursor,
                    isLaterEndReached = laterCursor == null
                )
            )
        }
    }

    private fun launchRequest(
        request: DateCursorRequest,
        onSuccess: (DateCursorPage<T>) -> Unit
    ) {
        // The key and generation are read before launching, so they describe the state the request
        // was made for.
        val requestKey = requestKeyProvider()
        val requestGeneration = generation
        scope.launch {
            val result = loadPage(requestKey, request)
            // 请求键或代数已变化时丢弃过期结果
            if (requestKey != requestKeyProvider() || requestGeneration != generation) {
                return@launch
            }
            // The page is cast back to T, relying on loadPage having returned a page of T.
            when (result) {
                is AppResult.Success<*> -> @Suppress("UNCHECKED_CAST") onSuccess(result.value as DateCursorPage<T>)
                is AppResult.Failure -> applyFailure(request, result.error)
            }
        }
    }

    private suspend fun applyFailure(request: DateCursorRequest, error: AppError) {
        val state = getCurrentState()
        // If items already exist, a failed first load or refresh keeps them and sets no initial
        // error. initialError is set only when the list is empty, and the callback is told whether
        // it was empty.
        if (request == DateCursorRequest.Initial) {
            val itemsEmpty = state.items.isEmpty()
            stateUpdater(
                state.copy(
                    hasLoaded = state.items.isNotEmpty(),
                    isInitialLoading = false,
                    isRefreshing = false,
                    initialError = if (state.items.isEmpty()) error else null
                )
            )
            onRefreshFailure(error, itemsEmpty)
            return
        }

        when (request) {
            is DateCursorRequest.Earlier -> stateUpdater(
                state.copy(
                    isLoadingEarlier = false,
                    earlierError = error
                )
            )

            is DateCursorRequest.Later -> stateUpdater(
                state.copy(
                    isLoadingLater = false,
                    laterError = error
                )
            )
            DateCursorRequest.Initial -> Unit
        }
    }
}
