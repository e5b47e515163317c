/*
 * Renders the top-level comment row at a lazy-list index as a NewsCommentItem with its reply
 * button shown. It wires in like, reply and long-press handlers. The like and reply handlers go
 * through the login callback, and the long-press handler writes into the shared longPressComment
 * state.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brivirio.billiard.feature.news.ui.component.NewsCommentItem
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel

class NewsDetailCommentItem(
    private val items: List<NewsCommentUiItem>,
    private val onRequireLogin: (String?) -> Unit,
    private val viewModel: NewsDetailViewModel,
    private val onNavigateToReply: (String) -> Unit,
    private val longPressComment: MutableState<NewsCommentUiItem?>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the list's item count must equal items.size.
        val item = items[index]
        NewsCommentItem(
            item = item,
            showReplyButton = true,
            onLikeClick = remember(onRequireLogin, viewModel, item) {
                // Rebuilt only when the login callback, view model or comment changes, so
                // recompositions reuse one handler instance.
                NewsCommentLikeAction(onRequireLogin, viewModel, item)
            },
            onReplyClick = remember(onRequireLogin, onNavigateToReply, item) {
                NewsCommentReplyAction(onRequireLogin, onNavigateToReply, item)
            },
            onLongPress = remember(item) { NewsCommentLongPressAction(item, longPressComment) },
            isReply = false
        )
    }
}
