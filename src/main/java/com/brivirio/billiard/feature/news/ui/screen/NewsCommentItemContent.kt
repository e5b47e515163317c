/*
 * Builds the per-index row body for a lazy comment list: each row draws the comment item, sends
 * likes to the view model by item id, and passes the item's source comment to the reply navigation
 * callback.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.feature.news.ui.component.NewsCommentItem
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentViewModel

fun newsCommentItemContent(
    items: List<NewsCommentUiItem>,
    viewModel: NewsCommentViewModel,
    onNavigateToReply: (NewsComment) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    NewsCommentItem(
        comment = item,
        onLikeClick = { viewModel.onCommentLikeClick(item.id) },
        onReplyClick = { onNavigateToReply(item.source) },
    )
}
