/*
 * Inputs for the comments screen: entering it, retrying the first load, refreshing, loading more
 * and retrying that, switching tabs, and opening an entry.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface MyCommentsUiEvent : UiEvent {
    data object Enter : MyCommentsUiEvent

    data object RetryInitial : MyCommentsUiEvent

    data object Refresh : MyCommentsUiEvent

    data object LoadMore : MyCommentsUiEvent

    data object RetryLoadMore : MyCommentsUiEvent

    data class SelectTab(
        val tab: MyCommentsTab,
    ) : MyCommentsUiEvent

    /**
     * Takes the navigation target directly, such as the one stored on a list item.
     */
    data class OpenItem(
        val navigation: MyCommentsNavigation,
    ) : MyCommentsUiEvent
}
