/*
 * Callback for a tapped reply that sends SetReplyTarget with that reply to the view model. It then
 * passes the focus requester and the optional keyboard controller to focusCommentInput. The event
 * is sent before the focus call, so the target is requested ahead of the input being focused.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel

private class ReplyTargetAction(
    private val viewModel: VideoPlayerViewModel,
    private val commentFocusRequester: FocusRequester,
    private val keyboardController: SoftwareKeyboardController?,
) : (NewsCommentUiItem) -> Unit {
    override fun invoke(reply: NewsCommentUiItem) {
        viewModel.onEvent(VideoPlayerUiEvent.SetReplyTarget(reply))
        focusCommentInput(
            focusRequester = commentFocusRequester,
            keyboardController = keyboardController,
        )
    }
}
