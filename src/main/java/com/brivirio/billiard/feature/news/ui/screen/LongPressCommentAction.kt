/*
 * Stores the long-pressed comment in a Compose MutableState, so composables reading that state
 * recompose with the new comment.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.MutableState

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

private class LongPressCommentAction(
    private val comment: NewsCommentUiItem,
    private val longPressComment: MutableState<NewsCommentUiItem?>,
) : () -> Unit {
    override fun invoke() {
        longPressComment.value = comment
    }
}
