package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MyRepliedComment
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.ReplyToMyComment
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.mine.R
import kotlinx.coroutines.launch

class MyCommentsViewModel(
    private val repository: DataRepository,
) : MviViewModel<MyCommentsUiState, MyCommentsUiEvent, MyCommentsUiEffect>(MyCommentsUiState()) {
    /**
     * Each tab has its own controller and list state, so switching tabs keeps the other tab's
     * loaded pages.
     */
    private val myRepliedController = createPagingController(MyCommentsTab.MyReplied)
    private val repliedToMeController = createPagingController(MyCommentsTab.RepliedToMe)

    override fun onEvent(event: MyCommentsUiEvent) {
        when (event) {
            MyCommentsUiEvent.Enter -> enterCurrentTab()
            is MyCommentsUiEvent.SelectTab -> selectTab(event.tab)
            MyCommentsUiEvent.Refresh -> refreshCurrentTab()
            MyCommentsUiEvent.LoadMore -> loadMoreCurrentTab()
            MyCommentsUiEvent.RetryInitial -> retryInitialCurrentTab()
            MyCommentsUiEvent.RetryLoadMore -> retryLoadMoreCurrentTab()
            is MyCommentsUiEvent.OpenItem -> viewModelScope.launch {
                sendEffect(MyCommentsUiEffect.Navigate(event.navigation))
            }
        }
    }

    private fun enterCurrentTab() {
        // 进入评论页只加载当前页签。
        currentController().enter()
    }

    private fun selectTab(tab: MyCommentsTab) {
        if (state.value.selectedTab != tab) {
            setState { copy(selectedTab = tab) }
        }
        // This runs on every selection, including reselecting the current tab. State is only
        // copied when the tab actually changes.
        enterCurrentTab()
    }

    private fun refreshCurrentTab() = currentController().refresh()
    private fun loadMoreCurrentTab() = currentController().loadMore()
    private fun retryInitialCurrentTab() = currentController().retryInitial()
    private fun retryLoadMoreCurrentTab() = currentController().retryLoadMore()

    private suspend fun loadTabPage(
        tab: MyCommentsTab,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MyCommentsUiItem>> = when (tab) {
        MyCommentsTab.MyReplied -> repository.loadMyRepliedCommentsPage(pageNum, pageSize)
            .mapItems(MyRepliedComment::toUiItem)
        MyCommentsTab.RepliedToMe -> repository.loadRepliesToMePage(pageNum, pageSize)
            .mapItems(ReplyToMyComment::toUiItem)
    }.let { result ->
        when (result) {
            is AppResult.Success -> AppResult.Success(
                result.value.copy(items = result.value.items.distinctBy { it.id })
            )
            is AppResult.Failure -> result
        }
    }

    private fun listStateFor(
        state: MyCommentsUiState,
        tab: MyCommentsTab,
    ): PagedListUiState<MyCommentsUiItem> = when (tab) {
        MyCommentsTab.MyReplied -> state.myRepliedState
        MyCommentsTab.RepliedToMe -> state.repliedToMeState
    }

    private fun createPagingController(
        tab: MyCommentsTab,
    ): PagedListController<MyCommentsUiItem, MyCommentsTab> = PagedListController(
        scope = viewModelScope,
        getState = { listStateFor(state.value, tab) },
        setState = { next ->
            setState {
                // Each controller writes only its own tab's slice, so the two lists never
                // overwrite each other.
                when (tab) {
                    MyCommentsTab.MyReplied -> copy(myRepliedState = next)
                    MyCommentsTab.RepliedToMe -> copy(repliedToMeState = next)
                }
            }
        },
        loader = { _: MyCommentsTab, pageNum: Int, pageSize: Int -> loadTabPage(tab, pageNum, pageSize) },
        stableKey = { tab },
        mergeItems = { previous, incoming -> (previous + incoming).distinctBy { it.id } },
        onRefreshError = { _, silent ->
            if (silent.not()) {
                sendEffect(MyCommentsUiEffect.ShowToast(R.string.mine_comments_refresh_failed))
            }
        },
    )

    /**
     * The selected tab is read when the event arrives, so paging events always act on the visible
     * tab.
     */
    private fun currentController() = controllerFor(state.value.selectedTab)
    private fun controllerFor(tab: MyCommentsTab) = when (tab) {
        MyCommentsTab.MyReplied -> myRepliedController
        MyCommentsTab.RepliedToMe -> repliedToMeController
    }

    companion object {
        fun factory(repository: DataRepository): ViewModelProvider.Factory =
            viewModelFactory {
                initializer { MyCommentsViewModel(repository) }
            }
    }
}
