/*
 * Holds the state of a two-tab history screen. Each tab has its own paged list, and the edit,
 * selection and delete flags apply only to the Viewed list. Derived properties pick the active
 * list and decide when editing and deleting are offered.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState
import com.brivirio.billiard.core.ui.paging.PagedListUiState

data class BrowsingHistoryUiState(
    val selectedTab: BrowsingHistoryTab = BrowsingHistoryTab.Viewed,
    val viewedState: PagedListUiState<BrowsingHistoryUiItem> = PagedListUiState(pageSize = 10),
    val collectedState: PagedListUiState<BrowsingHistoryUiItem> = PagedListUiState(pageSize = 10),
    val isEditing: Boolean = false,
    val selectedIds: Set<String> = emptySet(),
    val showDeleteConfirm: Boolean = false,
    val isDeleting: Boolean = false,
    val selectAllActive: Boolean = false,
) : UiState {
    val currentListState: PagedListUiState<BrowsingHistoryUiItem>
        get() = when (selectedTab) {
            BrowsingHistoryTab.Viewed -> viewedState
            BrowsingHistoryTab.Collected -> collectedState
        }

    val canShowEditAction: Boolean
        get() = selectedTab == BrowsingHistoryTab.Viewed &&
            !viewedState.isInitialLoading &&
            viewedState.initialError == null &&
            viewedState.items.isNotEmpty()

    /**
     * True only when every loaded Viewed item is selected and nothing else is, so an empty list
     * never counts as all selected.
     */
    val isAllSelected: Boolean
        get() = viewedState.items.isNotEmpty() &&
            selectedIds.size == viewedState.items.size &&
            viewedState.items.all { it.id in selectedIds }

    val canDelete: Boolean
        get() = selectedIds.isNotEmpty() && !isDeleting
}
