/*
 * Defines the closed set of user actions the browsing-history screen sends as UiEvent values:
 * switching tabs, entering, refreshing, paging and retrying, edit-mode selection and deletion, and
 * opening a news item.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface BrowsingHistoryUiEvent : UiEvent {
    data class SelectTab(val tab: BrowsingHistoryTab) : BrowsingHistoryUiEvent
    data object Enter : BrowsingHistoryUiEvent
    data object RefreshCollected : BrowsingHistoryUiEvent

    data object Refresh : BrowsingHistoryUiEvent
    data object LoadMore : BrowsingHistoryUiEvent
    data object RetryInitial : BrowsingHistoryUiEvent
    data object RetryLoadMore : BrowsingHistoryUiEvent

    // 编辑态
    data object ToggleEditMode : BrowsingHistoryUiEvent
    data class ToggleItemSelection(val id: String) : BrowsingHistoryUiEvent
    data object ToggleSelectAll : BrowsingHistoryUiEvent
    data object RequestDelete : BrowsingHistoryUiEvent
    data object DismissDeleteConfirm : BrowsingHistoryUiEvent
    data object ConfirmDelete : BrowsingHistoryUiEvent

    /**
     * Carries the integer content type alongside the id, matching the contentType field of
     * BrowsingHistoryUiItem.
     */
    data class OpenNews(val newsId: String, val contentType: Int) : BrowsingHistoryUiEvent
}
