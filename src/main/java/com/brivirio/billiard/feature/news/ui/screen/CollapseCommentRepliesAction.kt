/*
 * Click callback that asks the view model to collapse the replies under one comment group. The
 * group is identified by its parent comment's id.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel

private class CollapseCommentRepliesAction(
    private val viewModel: VideoPlayerViewModel,
    private val group: CommentGroup,
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(VideoPlayerUiEvent.CollapseCommentReplies(group.parent.id))
    }
}
