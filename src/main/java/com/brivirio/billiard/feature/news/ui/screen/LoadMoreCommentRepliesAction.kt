/*
 * Click callback that asks the view model for more replies under one comment group. The group is
 * identified by its parent comment's id.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel

private class LoadMoreCommentRepliesAction(
    private val viewModel: VideoPlayerViewModel,
    private val group: CommentGroup,
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(VideoPlayerUiEvent.LoadMoreCommentReplies(group.parent.id))
    }
}
