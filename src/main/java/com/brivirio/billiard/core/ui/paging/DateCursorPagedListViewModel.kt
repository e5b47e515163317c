/*
 * Connects a DateCursorPagedListController to this ViewModel's state. The controller reads
 * state.value, writes whole new states through setState, and calls back into the overridable load,
 * key, merge and failure hooks. Subclasses implement loadDateCursorPage and call the protected
 * wrappers, each of which forwards to one controller method.
 */
package com.brivirio.billiard.core.ui.paging

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DateCursorPage
import com.brivirio.billiard.core.data.repository.DateCursorRequest
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.mvi.UiEffect
import com.brivirio.billiard.core.ui.mvi.UiEvent

/**
 * Base ViewModel for lists paged by date cursors through [DateCursorPagedListController].
 *
 * Subclasses only describe page loading and optional item ordering. The shared
 * controller handles enter, refresh, loading earlier and later pages, and retries.
 */
abstract class DateCursorPagedListViewModel<T, E : UiEvent, F : UiEffect> :
    MviViewModel<DateCursorPagedListUiState<T>, E, F>(DateCursorPagedListUiState()) {

    /**
     * Built lazily on the first wrapper call. The lambdas read state and call the hooks at call
     * time, so overrides and the current state are always used.
     */
    private val pagingController: DateCursorPagedListController<T, Any> by lazy {
        DateCursorPagedListController(
            scope = viewModelScope,
            stateProvider = { state.value },
            stateUpdater = { newState -> setState { newState } },
            loadPage = { requestKey, request -> loadDateCursorPageForKey(requestKey, request) },
            requestKeyProvider = { dateCursorPagingRequestKey() },
            mergeEarlierItems = { existing, incoming -> mergeEarlierDateCursorItems(existing, incoming) },
            mergeLaterItems = { existing, incoming -> mergeLaterDateCursorItems(existing, incoming) },
            onRefreshFailure = { error, isInitialLoad -> onDateCursorRefreshFailure(error, isInitialLoad) },
        )
    }

    protected abstract suspend fun loadDateCursorPage(
        request: DateCursorRequest,
    ): AppResult<DateCursorPage<T>>

    /**
     * Receives the key from dateCursorPagingRequestKey; the default ignores it and delegates to
     * loadDateCursorPage.
     */
    protected open suspend fun loadDateCursorPageForKey(
        requestKey: Any,
        request: DateCursorRequest,
    ): AppResult<DateCursorPage<T>> = loadDateCursorPage(request)

    /**
     * Unit by default, so every request shares one key; override to pass a varying key through to
     * loadDateCursorPageForKey.
     */
    protected open fun dateCursorPagingRequestKey(): Any = Unit

    /**
     * Receives the refresh error and whether it came from the initial load; does nothing by
     * default.
     */
    protected open suspend fun onDateCursorRefreshFailure(
        error: AppError,
        isInitialLoad: Boolean,
    ) = Unit

    /**
     * The default puts older items first: existing [b, c] with incoming [a] gives [a, b, c].
     * Duplicates are not removed.
     */
    protected open fun mergeEarlierDateCursorItems(
        existing: List<T>,
        incoming: List<T>,
    ): List<T> = incoming + existing

    /**
     * The default appends newer items after the existing ones.
     */
    protected open fun mergeLaterDateCursorItems(
        existing: List<T>,
        incoming: List<T>,
    ): List<T> = existing + incoming

    protected fun newDateCursorPagedListState(): DateCursorPagedListUiState<T> =
        pagingController.newState()

    protected fun replaceDateCursorPagedListState(newState: DateCursorPagedListUiState<T>) {
        pagingController.replaceState(newState)
    }

    protected fun enterDateCursorPagedList() {
        pagingController.enter()
    }

    protected fun refreshDateCursorPagedList() {
        pagingController.refresh()
    }

    protected fun loadEarlierDateCursorPage() {
        pagingController.loadEarlier()
    }

    protected fun loadLaterDateCursorPage() {
        pagingController.loadLater()
    }

    protected fun retryInitialDateCursorPage() {
        pagingController.retryInitial()
    }

    protected fun retryEarlierDateCursorPage() {
        pagingController.retryEarlier()
    }

    protected fun retryLaterDateCursorPage() {
        pagingController.retryLater()
    }

}
