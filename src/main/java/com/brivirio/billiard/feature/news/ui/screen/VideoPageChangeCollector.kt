/*
 * Collects pager scroll states and, once the pager is idle with the comment panel closed, asks the
 * view model to switch to the settled page.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.pager.PagerState
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiState
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel
import kotlinx.coroutines.flow.FlowCollector

private class VideoPageChangeCollector(
    private val commentPanelOpen: Boolean,
    private val pagerState: PagerState,
    private val state: VideoPlayerUiState,
    private val viewModel: VideoPlayerViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(isScrolling: Boolean) {
        // Mid-scroll pages are transient, and an open comment panel blocks switching.
        if (isScrolling || commentPanelOpen) return
        val currentPage = pagerState.currentPage
        // An unchanged index sends nothing, e.g. page 3 with currentIndex 3.
        if (currentPage != state.currentIndex) {
            viewModel.onEvent(VideoPlayerUiEvent.SwitchVideo(currentPage))
        }
    }
}
