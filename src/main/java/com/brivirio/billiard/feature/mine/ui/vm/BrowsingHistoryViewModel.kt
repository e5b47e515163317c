/*
 * Runs the two-tab history screen by routing each event from onEvent either to one of two paging
 * controllers, one per tab, or to the edit, selection and delete handlers, which work only on the
 * Viewed list. Each controller reads its own slice of BrowsingHistoryUiState through listStateFor
 * and writes back through setState, and Viewed writes also drop selections for items that are
 * gone. Deleting needs a confirm step and a repository call. It then either reloads the Viewed
 * list or removes the deleted items locally, and failures become toast effects.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.data.repository.NewsSummary
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.core.ui.media.RemoteMediaUrls
import com.brivirio.billiard.core.ui.media.resolveNewsCoverImages
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.mergeItemsByStableKey
import com.brivirio.billiard.feature.mine.R
import kotlinx.coroutines.launch

/**
 * The single cover falls back from the first resolved cover to the validated coverUrl and then to
 * empty, and publishTime becomes relative text.
 */
private fun NewsSummary.toUiItem(): BrowsingHistoryUiItem {
    val resolvedCovers = resolveNewsCoverImages(covers)
    return BrowsingHistoryUiItem(
        id = id,
        title = title,
        coverImage = resolvedCovers.firstOrNull() ?: RemoteMediaUrls.validatedOrNull(coverUrl).orEmpty(),
        coverImages = resolvedCovers,
        publishTime = relativeTime(publishTime),
        contentType = contentType,
        commentCount = commentCount,
        readCount = readCount,
    )
}

/**
 * Keeps page number, size, total and hasMore unchanged and converts only the items, so a
 * repository page can be handed to the controller as UI items.
 */
private fun <T, R> PagedResult<T>.mapItems(transform: (T) -> R): PagedResult<R> {
    return PagedResult(
        items = items.map(transform),
        pageNum = pageNum,
        pageSize = pageSize,
        total = total,
        hasMore = hasMore,
    )
}

private const val HISTORY_PAGE_SIZE = 10

private const val VIDEO_CONTENT_TYPE = 1

class BrowsingHistoryViewModel(
    private val repository: DataRepository
) : MviViewModel<BrowsingHistoryUiState, BrowsingHistoryUiEvent, BrowsingHistoryUiEffect>(BrowsingHistoryUiState()) {
    /**
     * Both controllers are created once with the ViewModel and each is bound to one tab, so
     * switching tabs leaves the other list's loaded pages in state.
     */
    private val viewedController = createPagingController(BrowsingHistoryTab.Viewed)
    private val collectedController = createPagingController(BrowsingHistoryTab.Collected)

    override fun onEvent(event: BrowsingHistoryUiEvent) = when (event) {
        BrowsingHistoryUiEvent.Enter -> enterCurrentTab()
        is BrowsingHistoryUiEvent.SelectTab -> selectTab(event.tab)
        is BrowsingHistoryUiEvent.OpenNews -> openNews(event.newsId, event.contentType)
        BrowsingHistoryUiEvent.Refresh -> refreshCurrentTab()
        // Unlike Refresh, this always targets the Collected list whatever tab is selected, and
        // edit mode does not block it.
        BrowsingHistoryUiEvent.RefreshCollected -> refreshTab(BrowsingHistoryTab.Collected)
        BrowsingHistoryUiEvent.LoadMore -> loadMoreCurrentTab()
        BrowsingHistoryUiEvent.RetryInitial -> retryInitialCurrentTab()
        BrowsingHistoryUiEvent.RetryLoadMore -> retryLoadMoreCurrentTab()
        BrowsingHistoryUiEvent.ToggleEditMode -> toggleEditMode()
        is BrowsingHistoryUiEvent.ToggleItemSelection -> toggleItemSelection(event.id)
        BrowsingHistoryUiEvent.ToggleSelectAll -> toggleSelectAll()
        BrowsingHistoryUiEvent.RequestDelete -> requestDelete()
        BrowsingHistoryUiEvent.ConfirmDelete -> confirmDelete()
        BrowsingHistoryUiEvent.DismissDeleteConfirm -> dismissDeleteConfirm()
    }

    /**
     * Ignored for blank ids and while editing, so taps in edit mode do not navigate. The flag
     * records whether Collected was the open tab: opening from Collected gives
     * refreshCollectedOnReturn = true. A contentType of 1 routes to the video screen and any other
     * value to the news screen, and the effect is sent from a coroutine.
     */
    private fun openNews(newsId: String, contentType: Int) {
        if (newsId.isBlank() || state.value.isEditing) return
        val refreshCollectedOnReturn = state.value.selectedTab == BrowsingHistoryTab.Collected
        viewModelScope.launch {
            sendEffect(
                if (contentType == VIDEO_CONTENT_TYPE) {
                    BrowsingHistoryUiEffect.NavigateVideoDetail(newsId, refreshCollectedOnReturn)
                } else {
                    BrowsingHistoryUiEffect.NavigateNewsDetail(newsId, refreshCollectedOnReturn)
                }
            )
        }
    }

    private fun enterCurrentTab() {
        currentController().enter()
    }

    /**
     * Changing to a different tab clears all edit and delete state, since those flags belong to
     * the Viewed list. enter is called even when the tab is unchanged.
     */
    private fun selectTab(tab: BrowsingHistoryTab) {
        if (state.value.selectedTab != tab) {
            setState {
                this.copy(
                    selectedTab = tab,
                    isEditing = false,
                    selectedIds = emptySet(),
                    showDeleteConfirm = false,
                    isDeleting = false,
                    selectAllActive = false
                )
            }
        }
        enterCurrentTab()
    }

    /**
     * Edit mode exists only on the Viewed tab and cannot be switched on while that list is empty.
     * Toggling in either direction resets the selection and delete flags, so no stale selection
     * carries over.
     */
    private fun toggleEditMode() {
        val current = state.value
        if (current.selectedTab != BrowsingHistoryTab.Viewed) return
        if (!current.isEditing && current.viewedState.items.isEmpty()) return
        setState {
            this.copy(
                isEditing = !this.isEditing,
                selectedIds = emptySet(),
                showDeleteConfirm = false,
                isDeleting = false,
                selectAllActive = false
            )
        }
    }

    /**
     * Any single toggle clears selectAllActive. If every item is then ticked one by one, a delete
     * removes them locally instead of reloading the list.
     */
    private fun toggleItemSelection(id: String) {
        if (!state.value.isEditing || id.isBlank()) return
        setState {
            val updated = if (this.selectedIds.contains(id)) {
                this.selectedIds - id
            } else {
                this.selectedIds + id
            }
            this.copy(
                selectedIds = updated,
                selectAllActive = false
            )
        }
    }

    /**
     * Selects every loaded Viewed id, or clears the selection if all are already selected. For
     * example, with 3 items all selected, isAllSelected is true, so nextSelectAll is false and the
     * set empties. Only loaded pages are counted, not the server total.
     */
    private fun toggleSelectAll() {
        val current = state.value
        if (!current.isEditing) return
        val allIds = current.viewedState.items.map { it.id }.toSet()
        if (allIds.isEmpty()) return
        val nextSelectAll = !current.isAllSelected
        setState {
            this.copy(
                selectedIds = if (nextSelectAll) allIds else emptySet(),
                selectAllActive = nextSelectAll
            )
        }
    }

    /**
     * Opens the confirm dialog only in edit mode, with a non-empty selection and no delete already
     * running.
     */
    private fun requestDelete() {
        val current = state.value
        if (!current.isEditing) return
        if (!current.canDelete) return
        setState { copy(showDeleteConfirm = true) }
    }

    /**
     * Dismissing is refused while a delete is running, so the dialog stays until the request
     * finishes.
     */
    private fun dismissDeleteConfirm() {
        if (state.value.isDeleting) return
        setState { copy(showDeleteConfirm = false) }
    }

    /**
     * These guards repeat those of requestDelete and also stop a second request while one is
     * running. The ids are copied before launching, so later selection changes do not alter what
     * is sent.
     */
    private fun confirmDelete() {
        val current = state.value
        if (!current.isEditing) return
        if (current.selectedIds.isEmpty()) return
        if (current.isDeleting) return
        val ids = current.selectedIds.toList()
        // A full reload is chosen only when select-all was pressed and the selection still matches
        // every loaded item.
        val shouldRefreshAll = current.selectAllActive && current.isAllSelected
        // Setting isDeleting before the coroutine starts makes a repeated confirm during the
        // request return early.
        setState { copy(isDeleting = true) }
        viewModelScope.launch {
            when (val result = repository.deleteViewedNewsHistory(ids)) {
                is AppResult.Success -> {
                    if (shouldRefreshAll) {
                        setState {
                            this.copy(
                                isEditing = false,
                                selectedIds = emptySet(),
                                showDeleteConfirm = false,
                                isDeleting = false,
                                selectAllActive = false
                            )
                        }
                        // Only loaded items were deleted, so further server items may remain. The
                        // list is therefore reloaded through the controller rather than emptied
                        // locally, after edit mode is left.
                        viewedController.refresh()
                    } else {
                        val idSet = ids.toSet()
                        setState {
                            // Items are removed locally, and total drops by the count actually
                            // removed, floored at zero. For example, total 25 with 10 loaded and 3
                            // deleted gives 7 items and total 22. Edit mode ends when no items
                            // remain.
                            val filteredItems = this.viewedState.items.filterNot { item -> idSet.contains(item.id) }
                            val removedCount = this.viewedState.items.size - filteredItems.size
                            val updatedState = this.viewedState.copy(
                                items = filteredItems,
                                total = (this.viewedState.total - removedCount).coerceAtLeast(0L)
                            )
                            this.copy(
                                viewedState = updatedState,
                                showDeleteConfirm = false,
                                isDeleting = false,
                                selectedIds = emptySet(),
                                isEditing = filteredItems.isNotEmpty() && this.isEditing,
                                selectAllActive = false
                            )
                        }
                    }
                }

                is AppResult.Failure -> {
                    // On failure, the selection and edit mode are kept and only the dialog and
                    // busy flag reset, so the user can confirm again.
                    setState { copy(showDeleteConfirm = false, isDeleting = false) }
                    sendDeleteFailureToast(result.error)
                }
            }
        }
    }

    /**
     * A business error shows its trimmed message when that message is not blank. Blank messages
     * and other errors fall back to the delete-failed string, and network errors use the shared
     * network string.
     */
    private suspend fun sendDeleteFailureToast(error: AppError) {
        when (error) {
            is AppError.Biz -> {
                val message = error.message.trim()
                if (message.isNotEmpty()) {
                    sendEffect(BrowsingHistoryUiEffect.ShowToastMessage(message))
                } else {
                    sendEffect(BrowsingHistoryUiEffect.ShowToast(R.string.mine_history_delete_failed))
                }
            }

            AppError.Network -> sendEffect(BrowsingHistoryUiEffect.ShowToast(R.string.common_network_error))
            else -> sendEffect(BrowsingHistoryUiEffect.ShowToast(R.string.mine_history_delete_failed))
        }
    }

    /**
     * Refresh is ignored while editing, so the list that the selection refers to is not replaced
     * mid-edit.
     */
    private fun refreshCurrentTab() {
        if (state.value.isEditing) return
        currentController().refresh()
    }

    private fun refreshTab(tab: BrowsingHistoryTab) {
        controllerFor(tab).refresh()
    }

    private fun loadMoreCurrentTab() {
        currentController().loadMore()
    }

    private fun retryInitialCurrentTab() {
        currentController().retryInitial()
    }

    private fun retryLoadMoreCurrentTab() {
        currentController().retryLoadMore()
    }

    /**
     * Calls the viewed or favorite repository page for the tab and converts its items to UI items;
     * a failure is returned as it is.
     */
    private suspend fun loadTabPage(
        tab: BrowsingHistoryTab,
        pageNum: Int,
        pageSize: Int
    ): AppResult<PagedResult<BrowsingHistoryUiItem>> {
        val result = when (tab) {
            BrowsingHistoryTab.Viewed -> repository.loadViewedNewsPage(pageNum, pageSize)
            BrowsingHistoryTab.Collected -> repository.loadFavoriteNewsPage(pageNum, pageSize)
        }
        return when (result) {
            is AppResult.Success -> AppResult.Success(result.value.mapItems { it.toUiItem() })
            is AppResult.Failure -> result
        }
    }

    /**
     * Reads from the current state on every call, so the controller always sees the latest slice
     * rather than a snapshot taken at creation.
     */
    private fun listStateFor(tab: BrowsingHistoryTab): PagedListUiState<BrowsingHistoryUiItem> {
        val current = state.value
        return when (tab) {
            BrowsingHistoryTab.Viewed -> current.viewedState
            BrowsingHistoryTab.Collected -> current.collectedState
        }
    }

    private fun createPagingController(
        tab: BrowsingHistoryTab
    ): PagedListController<BrowsingHistoryUiItem, BrowsingHistoryTab> {
        // 每个控制器只加载自己的标签页，分页数据按 id 合并
        return PagedListController(
            scope = viewModelScope,
            stateProvider = { listStateFor(tab) },
            stateUpdater = { listState ->
                setState {
                    // For Viewed, the selection is intersected with the new items: selected {a,b}
                    // with new items {a,c} leaves {a}. selectAllActive survives only if the list
                    // is non-empty and every item is still selected.
                    when (tab) {
                        BrowsingHistoryTab.Viewed -> {
                            val validIds = listState.items.map { item -> item.id }.toSet()
                            val aliveSelected = this.selectedIds.intersect(validIds)
                            val selectAllActive = this.selectAllActive
                            this.copy(
                                viewedState = listState,
                                selectedIds = aliveSelected,
                                selectAllActive = selectAllActive && listState.items.isNotEmpty() && aliveSelected.size == listState.items.size
                            )
                        }

                        BrowsingHistoryTab.Collected -> this.copy(
                            collectedState = listState
                        )
                    }
                }
            },
            loadPage = { _, pageNum, pageSize -> loadTabPage(tab, pageNum, pageSize) },
            requestKeyProvider = { tab },
            mergeItems = { existing, incoming -> mergeItemsByStableKey(existing, incoming) { item -> item.id } },
            defaultPageSize = HISTORY_PAGE_SIZE
        )
    }

    /**
     * Resolves against the tab selected at the moment of the call.
     */
    private fun currentController() = controllerFor(state.value.selectedTab)

    private fun controllerFor(tab: BrowsingHistoryTab): PagedListController<BrowsingHistoryUiItem, BrowsingHistoryTab> {
        return when (tab) {
            BrowsingHistoryTab.Viewed -> viewedController
            BrowsingHistoryTab.Collected -> collectedController
        }
    }

    /**
     * Builds a ViewModelProvider factory that creates the ViewModel with the given repository.
     */
    companion object {
        fun factory(repository: DataRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer { BrowsingHistoryViewModel(repository) }
        }
    }
}
