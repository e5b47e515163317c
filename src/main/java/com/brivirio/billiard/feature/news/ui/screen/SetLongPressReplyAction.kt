/*
 * Long-press handler for replies that writes the reply into the same kind of shared state,
 * replacing any earlier value.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.MutableState

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

private class SetLongPressReplyAction(
    private val longPressComment: MutableState<NewsCommentUiItem?>,
) : (NewsCommentUiItem) -> Unit {
    override fun invoke(reply: NewsCommentUiItem) {
        longPressComment.value = reply
    }
}
