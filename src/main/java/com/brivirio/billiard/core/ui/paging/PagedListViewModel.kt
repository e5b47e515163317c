/*
 * Adapts MviViewModel to paged lists by lazily building one PagedListController that runs loads in
 * viewModelScope, reads the current state and writes whole new states through setState. Subclasses
 * must supply loadPage and may override the request key, the merge rule and the refresh-failure
 * hook, which the controller receives as function references. The protected enter, refresh,
 * loadMore and retry methods only forward to the controller, so subclasses drive paging through
 * them.
 */
package com.brivirio.billiard.core.ui.paging

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.mvi.UiEffect
import com.brivirio.billiard.core.ui.mvi.UiEvent

/**
 * 本地分页控制器复用协程作用域与状态读写回调。
 */
abstract class PagedListViewModel<T, E : UiEvent, F : UiEffect>(
    private val firstPageNum: Int = 1,
    private val defaultPageSize: Int = DEFAULT_PAGE_SIZE,
) : MviViewModel<PagedListUiState<T>, E, F>(
    initialState = PagedListUiState(pageSize = defaultPageSize),
) {
    /**
     * The controller is created on first access through any forwarding method. Its lambdas read
     * state.value at call time and replace the whole state via setState, so it never holds its own
     * copy of the state.
     */
    private val pagingController: PagedListController<T, Any> by lazy {
        PagedListController(
            scope = viewModelScope,
            stateProvider = { state.value },
            stateUpdater = { newState -> setState { newState } },
            loadPage = ::loadPageForKey,
            requestKeyProvider = ::pagingRequestKey,
            mergeItems = ::mergePageItems,
            onRefreshFailure = ::onRefreshFailure,
            firstPageNum = firstPageNum,
            defaultPageSize = defaultPageSize,
        )
    }

    /**
     * 请求身份随每次加载传给 loadPageForKey。
     * `Unit` 适用于没有动态筛选发生变化的列表页。
     */
    protected open fun pagingRequestKey(): Any = Unit

    /**
     * 分页结果合并仍由业务模型决定。
     * 默认实现直接拼接，不假设主键或去重规则。
     */
    protected open fun mergePageItems(
        existing: List<T>,
        incoming: List<T>,
    ): List<T> = existing + incoming

    protected fun replacePagedListState(newState: PagedListUiState<T>) {
        pagingController.replaceState(newState)
    }

    /**
     * 由分页控制器创建新的分页状态。
     */
    protected fun newPagedListState(): PagedListUiState<T> = pagingController.newState()

    protected fun enterPagedList() {
        pagingController.enter()
    }

    protected fun refreshPagedList() {
        pagingController.refresh()
    }

    protected fun loadMorePagedList() {
        pagingController.loadMore()
    }

    protected fun retryInitialPagedList() {
        pagingController.retryInitial()
    }

    protected fun retryLoadMorePagedList() {
        pagingController.retryLoadMore()
    }

    /**
     * 分页模板只调用业务提供的单页加载方法。
     */
    protected abstract suspend fun loadPage(
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<T>>

    /**
     * The default ignores requestKey and calls loadPage with the page number and size. Subclasses
     * whose query depends on the key must override this.
     */
    protected open suspend fun loadPageForKey(
        requestKey: Any,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<T>> = loadPage(pageNum, pageSize)

    /**
     * The default does nothing. The controller passes the error and whether the failed load was
     * the initial one.
     */
    protected open suspend fun onRefreshFailure(
        error: AppError,
        isInitialLoad: Boolean,
    ) = Unit
}
