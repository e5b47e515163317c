/*
 * Click callback that sends ToggleCommentLike to the view model for the parent comment of the
 * captured group.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel

private class ToggleCommentLikeAction(
    private val viewModel: VideoPlayerViewModel,
    private val group: CommentGroup,
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(VideoPlayerUiEvent.ToggleCommentLike(group.parent.id))
    }
}
