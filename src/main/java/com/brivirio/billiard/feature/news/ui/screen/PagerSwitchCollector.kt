/*
 * Forwards the pager's settled page to the view model as a SwitchVideo event when the Boolean flow
 * emits false and the comment panel is closed.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.pager.PagerState
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiState
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel
import kotlinx.coroutines.flow.FlowCollector

// 收集 Pager 停止滚动后的稳定切换事件。
internal class PagerSwitchCollector(
    private val commentPanelOpen: Boolean,
    private val pagerState: PagerState,
    private val uiState: VideoPlayerUiState,
    private val viewModel: VideoPlayerViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A true value, or an open comment panel, drops the emission, so no switch is sent while
        // either holds.
        if (value || commentPanelOpen) return
        val page = pagerState.currentPage
        // uiState is the one passed at construction. The event is sent only when the pager's page
        // differs from its currentIndex, so settling back on the same page sends nothing.
        if (page != uiState.currentIndex) {
            viewModel.onEvent(VideoPlayerUiEvent.SwitchVideo(page))
        }
    }

}
