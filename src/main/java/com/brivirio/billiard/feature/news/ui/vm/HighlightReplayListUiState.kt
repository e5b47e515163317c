/*
 * Holds the highlight replay list screen state: the platform options, the selected platform's
 * index, whether the platform filter is visible, and the paged list items. By default it is empty
 * and hidden, with index 0.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.EventPlatform
import com.brivirio.billiard.core.ui.mvi.UiState
import com.brivirio.billiard.core.ui.paging.PagedListUiState

data class HighlightReplayListUiState(
    val platforms: List<EventPlatform> = emptyList(),
    val selectedPlatformIndex: Int = 0,
    val isPlatformFilterVisible: Boolean = false,
    val list: PagedListUiState<HighlightReplayUiItem> = PagedListUiState()
) : UiState
