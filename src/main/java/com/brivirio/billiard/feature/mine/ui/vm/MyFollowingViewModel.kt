/*
 * Drives the paged list of followed players by supplying the repository call and a merge rule to
 * PagedListViewModel, which owns the paging state. Each paging event maps to one base-class call,
 * and a player tap becomes a navigation effect.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.brivirio.billiard.core.data.repository.FollowedPlayer
import com.brivirio.billiard.core.data.repository.MineRepository
import com.brivirio.billiard.core.ui.paging.PagedListViewModel
import com.brivirio.billiard.core.ui.paging.mergeItemsByStableKey

import kotlinx.coroutines.launch

/**
 * Passed to the base class as its default page size.
 */
private const val FOLLOWING_PAGE_SIZE = 10

class MyFollowingViewModel(
    private val repository: MineRepository,
) : PagedListViewModel<FollowedPlayer, MyFollowingUiEvent, MyFollowingUiEffect>(defaultPageSize = FOLLOWING_PAGE_SIZE) {

    /**
     * Called by the base class with the page number and size it has chosen.
     */
    override suspend fun loadPage(pageNum: Int, pageSize: Int) =
        repository.loadFollowedPlayersPage(pageNum, pageSize)

    override fun mergePageItems(
        existing: List<FollowedPlayer>,
        incoming: List<FollowedPlayer>,
    ): List<FollowedPlayer> {
        // Rows are matched by followId, so that key identifies a row when existing and incoming
        // pages are combined.
        return mergeItemsByStableKey(existing, incoming, FollowedPlayer::followId)
    }

    override fun onEvent(event: MyFollowingUiEvent) {
        when (event) {
            MyFollowingUiEvent.Enter -> enterPagedList()
            MyFollowingUiEvent.OnRefresh -> refreshPagedList()
            MyFollowingUiEvent.LoadMore -> loadMorePagedList()
            MyFollowingUiEvent.RetryInitial -> retryInitialPagedList()
            MyFollowingUiEvent.RetryLoadMore -> retryLoadMorePagedList()
            is MyFollowingUiEvent.PlayerClicked -> viewModelScope.launch {
                sendEffect(MyFollowingUiEffect.OpenPlayerProfile(event.playerId))
            }
        }
    }

    companion object {
        /**
         * Builds the view model with its repository through ViewModelProvider.
         */
        fun factory(repository: MineRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer { MyFollowingViewModel(repository = repository) }
        }
    }
}
