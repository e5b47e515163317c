package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiState
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel

// Content of the comment panel: the header, the comment list or its placeholders, and the input bar.
// Members used here but declared elsewhere in this file:
//   private fun groupComments(comments: List<NewsCommentUiItem>): List<CommentGroup>
//   fun commentsReachInputBar(viewportEndOffset: Int, itemBottoms: List<Int>, proximityPx: Int): Boolean
//   private fun isInputFocused(state: MutableState<Boolean>): Boolean
//   fun focusCommentInput(requester: FocusRequester, controller: SoftwareKeyboardController?)
//   fun VideoCommentInputBar(draft: String, placeholder: String, submitting: Boolean, requester: FocusRequester, inputFocused: Boolean, onDraftChange: (String) -> Unit, onSubmit: () -> Unit)
//   fun updateReplyTarget(state: MutableState<NewsCommentUiItem?>, item: NewsCommentUiItem?)
@Composable
private fun commentPanelContent(
    state: VideoPlayerUiState,
    controller: SoftwareKeyboardController?,
    requester: FocusRequester,
    model: VideoPlayerViewModel,
    onClose: () -> Unit,
    listState: LazyListState,
    proximityPx: Int,
    onReachInputBar: (Boolean) -> Unit,
    replyTargetState: MutableState<NewsCommentUiItem?>,
    inputFocusedState: MutableState<Boolean>,
) {
    val replyTarget = state.replyTarget
    Column(
        modifier = Modifier.fillMaxWidth().fillMaxSize(),
    ) {
        // A small decorative drag handle above the header.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = BilliardTheme.dimens.offset10,
                    bottom = BilliardTheme.dimens.spacingSmall8,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .width(36.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusTiny))
                    .background(Color(0xFFD0D0D0)),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = 0.dp)
                .padding(bottom = BilliardTheme.dimens.spacingLarge),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // If currentIndex has no matching video, the count shows 0 instead of failing.
            Text(
                text = stringResource(R.string.video_player_comment_title) +
                    " " + (state.videos.items.getOrNull(state.currentIndex)?.commentCount ?: 0),
                style = BilliardTheme.typography.titleModule.asSingleLine(),
                color = Color(0xFF1A1A1A),
            )
            // Closing only calls onClose; the panel's visibility is owned by the caller.
            Icon(
                painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_delete),
                contentDescription = "关闭",
                modifier = Modifier
                    .size(24.dp)
                    .clickable(onClick = onClose),
                tint = Color(0xFF292D32)
            )
        }

        HorizontalDivider(
            modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingLarge),
            thickness = 0.5.dp,
            color = Color(0xFFF0F0F0),
        )

        // weight(1f) gives the list area all leftover height, which keeps the input bar pinned
        // below it.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // The spinner shows only while the first page is loading and nothing is cached, so a
            // reload over existing comments keeps the list on screen.
            val commentsRefreshing = state.commentsInitialLoading && state.comments.isEmpty()
            // commentsEmptySuccess is checked after loading and error, so an empty result never
            // hides a pending retry or spinner.
            val commentsEmpty = state.commentsEmptySuccess

            when {
                commentsRefreshing -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp),
                            color = BilliardTheme.colors.primary,
                        )
                    }
                }

                // The error placeholder also needs an empty list. A failed load with comments
                // already shown falls through to the list, and a load in progress takes priority
                // over an error.
                state.commentsInitialError != null && state.comments.isEmpty() -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.video_player_comment_loading),
                            style = BilliardTheme.typography.body1,
                            color = Color(0xFF999999),
                        )
                        TextButton(
                            onClick = { model.onEvent(VideoPlayerUiEvent.RetryInitialComments) },
                            content = {
                                Text(
                                    text = stringResource(R.string.common_retry),
                                )
                            },
                        )
                    }
                }

                commentsEmpty -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.news_empty_comment_tip),
                            style = BilliardTheme.typography.body1,
                            color = Color(0xFF999999),
                        )
                    }
                }

                else -> {
                    val groups = remember(state.comments) { groupComments(state.comments) }
                    // Reading layoutInfo during composition makes this branch recompose on scroll,
                    // which keeps reachInputBar current.
                    val layoutInfo = listState.layoutInfo
                    // With no groups there is nothing to measure, so the list is reported as not
                    // reaching the input bar.
                    val reachInputBar = if (groups.isEmpty()) false else {
                        commentsReachInputBar(
                            viewportEndOffset = layoutInfo.viewportEndOffset,
                            itemBottoms = layoutInfo.visibleItemsInfo.map { it.offset + it.size },
                            proximityPx = proximityPx,
                        )
                    }
                    // Reports after every successful composition, so the caller sees the latest
                    // value without keeping its own copy.
                    SideEffect {
                        onReachInputBar(reachInputBar)
                    }
                    // When this branch leaves composition (for example, switching to the spinner
                    // or empty tip) or the callback changes, the caller is told false. Otherwise
                    // the last true value would stay stale.
                    DisposableEffect(onReachInputBar) {
                        onDispose { onReachInputBar(false) }
                    }
                    // Load-more is paused while a refresh runs or a scroll-to-top is pending, so a
                    // jump to the top cannot request the next page. contentKey ties paging to the
                    // current content id.
                    PagedLazyListLoadMoreEffect(
                        listState = listState,
                        onLoadMore = { model.onEvent(VideoPlayerUiEvent.LoadMoreComments) },
                        contentKey = state.contentId,
                        enabled = !state.commentsPaging.isRefreshing && !state.pendingScrollCommentsToTop,
                        triggerIndex = 5,
                    )

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                    ) {
                        // Keys are parent ids, so groupComments must give each group a distinct
                        // parent id. LazyColumn rejects duplicate keys.
                        items(
                            count = groups.size,
                            key = { index -> groups[index].parent.id },
                            contentType = { "comment_group" },
                        ) { index ->
                            commentGroupItem(
                                groups = groups,
                                index = index,
                                state = state,
                                model = model,
                                controller = controller,
                                requester = requester,
                                replyTargetState = replyTargetState,
                            )
                        }
                    }
                }
            }
        }

        VideoCommentInputBar(
            draft = state.commentDraft,
            placeholder = replyTarget?.let {
                // The placeholder follows the view model's replyTarget, not the local
                // replyTargetState.
                stringResource(R.string.news_reply_to, it.nickname)
            } ?: stringResource(R.string.news_input_video_placeholder),
            submitting = state.commentSubmitting,
            onDraftChange = { model.onEvent(VideoPlayerUiEvent.UpdateCommentDraft(it)) },
            onSubmit = { model.onEvent(VideoPlayerUiEvent.SubmitComment) },
            requester = requester,
            inputFocused = isInputFocused(inputFocusedState),
        )
    }
}

private fun handleCommentItemClick(
    list: List<String>,
    index: Int,
    item: NewsCommentUiItem,
    model: VideoPlayerViewModel,
    replyTargetState: MutableState<NewsCommentUiItem?>,
    requester: FocusRequester,
    controller: SoftwareKeyboardController?,
    replyLabel: String,
    deleteLabel: String,
) {
    // An index outside the popup list is ignored, and the local reply target is left untouched.
    val label = list.getOrNull(index) ?: return
    // The local reply target is cleared on every chosen action, reply included. A reply then goes
    // through SetReplyTarget on the view model.
    updateReplyTarget(replyTargetState, null)
    // Labels are matched by text, so if the reply and delete strings were equal, reply would win.
    // Copy is not handled here because it has its own list.
    when (label) {
        replyLabel -> {
            model.onEvent(VideoPlayerUiEvent.SetReplyTarget(item))
            // Focus is requested after the target is set, so the keyboard opens with the reply
            // placeholder.
            focusCommentInput(requester, controller)
        }

        deleteLabel -> {
            model.onEvent(VideoPlayerUiEvent.DeleteComment(item.id))
        }
    }
}

@Composable
private fun commentGroupItem(
    groups: List<CommentGroup>,
    index: Int,
    state: VideoPlayerUiState,
    model: VideoPlayerViewModel,
    controller: SoftwareKeyboardController?,
    requester: FocusRequester,
    replyTargetState: MutableState<NewsCommentUiItem?>,
) {
    val group = groups[index]
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF8F8F8)),
    ) {
        group.parent.let { parent ->
            key(parent.id) {
                // Reading replyTargetState.value inside this key scope makes each row recompose
                // when the target changes.
                val replyTarget = replyTargetState.value
                val replyLabel = stringResource(R.string.news_comment_action_reply)
                val copyLabel = stringResource(R.string.news_comment_action_copy)
                val deleteLabel = stringResource(R.string.news_comment_action_delete)
                // Parent comments rely on their own canDelete flag, and the remember keys rebuild
                // the list when that flag or the labels change.
                val popupItems = remember(replyLabel, parent.canDelete, deleteLabel) {
                    if (parent.canDelete) {
                        listOf(replyLabel, deleteLabel)
                    } else {
                        listOf(replyLabel)
                    }
                }
                // The copy action is kept apart from popupItems, so its index never collides with
                // reply or delete in handleCommentItemClick.
                val copyItems = remember(copyLabel) { listOf(copyLabel) }
                CommentRow(
                    comment = parent,
                    popupItems = popupItems,
                    copyItems = copyItems,
                    showReplyTag = false,
                    onItemClick = { itemIndex ->
                        handleCommentItemClick(
                            list = popupItems,
                            index = itemIndex,
                            item = parent,
                            model = model,
                            replyTargetState = replyTargetState,
                            requester = requester,
                            controller = controller,
                            replyLabel = replyLabel,
                            deleteLabel = deleteLabel,
                        )
                    },
                    onCopyClick = {
                        updateReplyTarget(replyTargetState, null)
                        model.onEvent(VideoPlayerUiEvent.CopyComment(it))
                    },
                    onContentClick = {
                        updateReplyTarget(replyTargetState, null)
                    },
                    replyTarget = replyTarget,
                )
            }
        }
        group.replies.forEach { reply ->
            key(reply.id) {
                val replyTarget = replyTargetState.value
                val replyLabel = stringResource(R.string.news_comment_action_reply)
                val copyLabel = stringResource(R.string.news_comment_action_copy)
                val deleteLabel = stringResource(R.string.news_comment_action_delete)
                // The current video's userId is a remember key, so paging to another video
                // rebuilds each reply's actions.
                val replyPopupItems = remember(
                    replyLabel,
                    reply.userId,
                    state.videos.items.getOrNull(state.currentIndex)?.userId,
                    deleteLabel
                ) {
                    // A reply can be deleted only when its author is the current video's userId.
                    // With no current video the comparison is against 0L.
                    val canDelete = reply.userId ==
                        (state.videos.items.getOrNull(state.currentIndex)?.userId ?: 0L)
                    if (canDelete) listOf(replyLabel, deleteLabel) else listOf(replyLabel)
                }
                val replyCopyItems = remember(copyLabel) { listOf(copyLabel) }
                CommentRow(
                    comment = reply,
                    popupItems = replyPopupItems,
                    copyItems = replyCopyItems,
                    showReplyTag = true,
                    onItemClick = { itemIndex ->
                        handleCommentItemClick(
                            list = replyPopupItems,
                            index = itemIndex,
                            item = reply,
                            model = model,
                            replyTargetState = replyTargetState,
                            requester = requester,
                            controller = controller,
                            replyLabel = replyLabel,
                            deleteLabel = deleteLabel,
                        )
                    },
                    onCopyClick = {
                        updateReplyTarget(replyTargetState, null)
                        model.onEvent(VideoPlayerUiEvent.CopyComment(it))
                    },
                    onContentClick = {
                        updateReplyTarget(replyTargetState, null)
                    },
                    replyTarget = replyTarget,
                )
            }
        }
        // Dividers go only between groups, never after the last one.
        if (index < groups.lastIndex) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 76.dp, end = BilliardTheme.dimens.spacingLarge),
                thickness = 1.dp,
                color = Color(0xFFF2F2F2),
            )
        }
    }
}
