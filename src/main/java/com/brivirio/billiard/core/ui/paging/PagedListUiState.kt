package com.brivirio.billiard.core.ui.paging

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

/**
 * 分页列表 UI 状态。
 */
data class PagedListUiState<T>(
    val items: List<T> = emptyList(),
    val isInitialLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val initialError: AppError? = null,
    val loadMoreError: AppError? = null,
    val isEndReached: Boolean = false,
    val pageNum: Int = 0,
    val pageSize: Int = 10,
    val total: Long = 0L,
) : UiState {

    /** 空列表 happy path：已成功拉过第一页，且无错误、无加载中。 */
    val isEmptySuccess: Boolean
        get() = pageNum >= 1 && !isInitialLoading && initialError == null && items.isEmpty()
}
