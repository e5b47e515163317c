/*
 * Long-press handler that stores the pressed comment in shared Compose state. It replaces any
 * earlier value, so readers of that state recompose.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.MutableState

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

private class SetLongPressCommentAction(
    private val longPressComment: MutableState<NewsCommentUiItem?>,
) : (NewsCommentUiItem) -> Unit {
    override fun invoke(comment: NewsCommentUiItem) {
        longPressComment.value = comment
    }
}
