/*
 * No-argument callback that sends SetReplyTarget to the view model, using the captured group's
 * parent comment. It then passes the focus requester and the optional keyboard controller to
 * focusCommentInput. The target event always goes out before the focus call.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel

private class ReplyTargetFromGroupAction(
    private val viewModel: VideoPlayerViewModel,
    private val group: CommentGroup,
    private val commentFocusRequester: FocusRequester,
    private val keyboardController: SoftwareKeyboardController?,
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(VideoPlayerUiEvent.SetReplyTarget(group.parent))
        focusCommentInput(
            focusRequester = commentFocusRequester,
            keyboardController = keyboardController,
        )
    }
}
