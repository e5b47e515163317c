/*
 * Like toggle for replies that receives the reply id at call time. It reuses the ToggleCommentLike
 * event, so replies and comments differ only by id.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel

private class ToggleReplyLikeAction(
    private val viewModel: VideoPlayerViewModel,
) : (String) -> Unit {
    override fun invoke(replyId: String) {
        viewModel.onEvent(VideoPlayerUiEvent.ToggleCommentLike(replyId))
    }
}
