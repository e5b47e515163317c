package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiState
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel

@Composable
private fun CommentPanel(
    model: VideoPlayerViewModel,
    state: VideoPlayerUiState,
    onDismissPanel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    var replyTarget by remember { mutableStateOf<NewsCommentUiItem?>(null) }
    val commentListState = rememberLazyListState()
    var inputFocused by remember { mutableStateOf(false) }
    // The lambda is remembered so the same instance is passed to the panel content on every
    // recomposition.
    val onInputFocusChanged = remember { { f: Boolean -> inputFocused = f } }
    val density = LocalDensity.current
    val inputBarApproachPx = with(density) { BilliardTheme.dimens.spacingSmall.roundToPx() }
    LaunchedEffect(
        state.pendingScrollCommentsToTop,
        state.commentsPaging.isRefreshing,
        state.commentsPaging.isInitialLoading,
        state.comments.size,
    ) {
        // The scroll request stays pending while a refresh or the first load is running. Consuming
        // it then would scroll a list that is about to be replaced. The comment count is a key so
        // this re-runs once the new rows arrive.
        if (!state.pendingScrollCommentsToTop) return@LaunchedEffect
        if (state.commentsPaging.isRefreshing || state.commentsPaging.isInitialLoading) return@LaunchedEffect
        // A scroll is only attempted once the list has laid out rows. The flag is consumed even
        // when nothing scrolls, so an empty result does not leave it pending.
        if (state.comments.isNotEmpty() && commentListState.layoutInfo.totalItemsCount > 0) {
            commentListState.scrollToItem(0)
        }
        model.onEvent(VideoPlayerUiEvent.ConsumeScrollCommentsToTop)
    }
    Surface(
        modifier = modifier,
        color = Color.White,
        shadowElevation = 8.dp,
    ) {
        commentPanelContent(
            state,
            focusRequester,
            model,
            onDismissPanel,
            commentListState,
            inputBarApproachPx,
            onInputFocusChanged,
            keyboardController,
            replyTarget,
            inputFocused,
        )
    }
    replyTarget?.let { targetComment ->
        val repliesActionText = stringResource(com.brivirio.billiard.core.ui.R.string.data_replies)
        val deleteActionText = stringResource(com.brivirio.billiard.core.ui.R.string.data_delete)
        val currentUserId = model.currentUserId()
        // A blank current id never counts as the owner, so comments with a blank userId do not get
        // a delete action.
        val isOwnComment = currentUserId.isNotBlank() && targetComment.userId == currentUserId
        // Replies is always index 0, and delete is only added for the user's own comment.
        val actions = remember(isOwnComment, repliesActionText, deleteActionText) {
            buildList {
                add(repliesActionText)
                if (isOwnComment) add(deleteActionText)
            }
        }
        CommentLongPressPopUpWindow(
            onDismissRequest = { replyTarget = null },
            contentList = actions,
            selectedItem = { index ->
                commentActionSelected(
                    actions,
                    targetComment,
                    repliesActionText,
                    model,
                    deleteActionText,
                    replyTarget,
                    focusRequester,
                    keyboardController,
                    index,
                )
            },
        )
    }
}

private fun groupComments(comments: List<NewsCommentUiItem>): List<CommentGroup> {
    // Only one level of nesting is built. A reply whose parent is not in this list is dropped, and
    // groups keep the input order.
    val topLevel = comments.filter { it.source.parentId == null }
    val repliesByParent = comments
        .filter { it.source.parentId != null }
        .groupBy { it.source.parentId!! }
    return topLevel.map { parent ->
        CommentGroup(parent, repliesByParent[parent.id] ?: emptyList())
    }
}

private fun focusCommentInput(
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
) {
    focusRequester.requestFocus()
    keyboardController?.show()
}

/**
 * True when the last visible comment is within [proximityPx] of the list’s end edge (e.g. bottom for vertical lists),
 * i.e. rows are about to reach at-or-below the input bar.
 */
fun commentsReachInputBar(
    viewportEndOffset: Int,
    itemBottoms: List<Int>,
    proximityPx: Int,
): Boolean {
    // A non-positive end offset means nothing is laid out yet.
    if (viewportEndOffset <= 0) return false
    if (itemBottoms.isEmpty()) return false
    val maxBottom = itemBottoms.max()
    // For example, a lowest bottom of 900 with a proximity of 8 and an end of 905 gives 908 ≥ 905,
    // so this is true.
    return maxBottom + proximityPx >= viewportEndOffset
}

private data class CommentGroup(
    val parent: NewsCommentUiItem,
    val replies: List<NewsCommentUiItem>,
)
