/*
 * Keeps two separately paged comment lists, each starting with page size 10, and returns whichever
 * one matches the selected tab.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState
import com.brivirio.billiard.core.ui.paging.PagedListUiState

data class MyCommentsUiState(
    val selectedTab: MyCommentsTab = MyCommentsTab.MyReplied,
    val myRepliedState: PagedListUiState<MyCommentsUiItem> = PagedListUiState(pageSize = 10),
    val repliedToMeState: PagedListUiState<MyCommentsUiItem> = PagedListUiState(pageSize = 10),
) : UiState {
    /**
     * Without an else branch, this when must cover every tab value, so a new tab needs its own
     * list branch.
     */
    val currentListState: PagedListUiState<MyCommentsUiItem>
        get() = when (selectedTab) {
            MyCommentsTab.MyReplied -> myRepliedState
            MyCommentsTab.RepliedToMe -> repliedToMeState
        }
}
