/*
 * Renders one comment row of a lazy list, acting as the item content lambda that receives the item
 * scope, the row index, the composer and the change flags. The row's actions are routed as
 * follows: like and reply are each passed to onRequireLogin as the action to run, and a long press
 * writes the item into longPressComment, which is shared with whoever holds that state.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.feature.news.ui.component.NewsCommentItem
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel

/**
 * Holds the full comment list plus the callbacks, so one instance can serve every row by index.
 */
class NewsCommentListItem(
    private val items: List<NewsCommentUiItem>,
    private val onRequireLogin: (() -> Unit) -> Unit,
    private val viewModel: NewsDetailViewModel,
    private val onNavigateToReply: (NewsCommentUiItem) -> Unit,
    private val longPressComment: MutableState<NewsCommentUiItem>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // The index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // The divider is always shown for every row, including the last one.
        NewsCommentItem(
            item = item,
            showDivider = true,
            onLike = {
                onRequireLogin { viewModel.likeComment(item) }
            },
            onReply = {
                onRequireLogin { onNavigateToReply(item) }
            },
            onLongPress = { longPressComment.value = item },
        )
    }

}
