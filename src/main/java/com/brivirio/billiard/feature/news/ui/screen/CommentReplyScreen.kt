/*
 * Shows the reply thread for one comment: an optional parent comment, a sort header with a count,
 * paged replies from CommentReplyViewModel, and an input bar laid over the bottom of the screen.
 * State flows from the view model's state and composerState. User actions go back as
 * CommentReplyUiEvent values, and one-off effects are handled by CommentReplyEffectCollector. A
 * local isInputMode flag is shared with dismissInput and the collector, and it drives the scrim,
 * the tap-to-dismiss area and back handling. The input bar's measured height feeds a check of
 * whether visible replies reach it, and that check turns the bar's top shadow on or off.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.ime.billiardImeBottomPx
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.component.CommentSortHeader
import com.brivirio.billiard.feature.news.ui.component.NewsCommentItem
import com.brivirio.billiard.feature.news.ui.vm.CommentReplyUiEffect
import com.brivirio.billiard.feature.news.ui.vm.CommentReplyUiEvent
import com.brivirio.billiard.feature.news.ui.vm.CommentReplyViewModel

@Composable
fun CommentReplyScreen(
    repository: DataRepository,
    newsId: String,
    commentId: String,
    parentComment: NewsComment? = null,
    onBack: () -> Unit,
    viewModel: CommentReplyViewModel = viewModel(
        factory = CommentReplyViewModel.factory(repository),
    ),
) {
    // Both flows are collected here, so every state or composer change recomposes the screen.
    val state by viewModel.state.collectAsState()
    val composerState by viewModel.composerState.collectAsState()
    val context = LocalContext.current
    // Kept as a MutableState object rather than a delegated var, so dismissInput and the effect
    // collector can write the same flag.
    val isInputMode = remember { mutableStateOf(false) }

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }

    // 监听 commentId 变化，确保切换帖子时数据刷新
    LaunchedEffect(commentId) {
        // Enter is sent again only when commentId changes; a new parentComment alone does not
        // relaunch this effect because it is not a key.
        viewModel.onEvent(CommentReplyUiEvent.Enter(commentId, parentComment))
    }

    // 事件处理
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the collector is built once with the context, onBack and other values
        // from the first composition and runs until the screen leaves composition.
        viewModel.effects.collect(
            CommentReplyEffectCollector(context, onBack, focusManager, keyboardController, viewModel, isInputMode)
        )
    }

    // 输入态与 IME 同步：收起键盘时退出定制态
    val imeVisible = billiardImeBottomPx() > 0
    // Holds the previous IME visibility so that only a visible-to-hidden change triggers
    // dismissal; starting at false means a first composition with the keyboard hidden does
    // nothing.
    var lastImeVisible by remember { mutableStateOf(false) }
    LaunchedEffect(imeVisible) {
        // Example: the keyboard was up and is closed by a system gesture while isInputMode is
        // still true, so input mode is left and the reply target is cleared.
        if (lastImeVisible && !imeVisible && isInputMode.value) {
            dismissInput(focusManager, keyboardController, viewModel, isInputMode)
        }
        // This is updated after the check so that the comparison above always sees the value from
        // the previous run.
        lastImeVisible = imeVisible
    }

    // 返回键
    BackHandler(enabled = isInputMode.value) {
        // This handler is enabled only in input mode, so the first back press leaves input mode
        // and a later press falls through to onBack or the next handler.
        dismissInput(focusManager, keyboardController, viewModel, isInputMode)
    }

    val density = LocalDensity.current
    // Despite its name, this holds the input bar's measured height in pixels, written by
    // onSizeChanged on CommentInputBar; it stays 0 until the bar is measured.
    var listHeightPx by remember { mutableIntStateOf(0) }
    // Feeds showTopShadow on the input bar and is written only after composition, by the
    // SideEffect below.
    var inputBarCovered by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize().background(BilliardTheme.colors.surface)) {
        // 列表层
        Column(modifier = Modifier.fillMaxSize()) {
            BilliardTopBar(title = stringResource(R.string.news_reply_title), onBack = onBack)

            // weight(1f) gives the list all the height left below the top bar.
            Box(
                modifier = Modifier
                    .weight(1f),
            ) {
                val listState = rememberLazyListState()
                val spacingSmallPx = with(density) { BilliardTheme.dimens.spacingSmall.roundToPx() }
                val layoutInfo = listState.layoutInfo
                // 输入栏高度已知时，判断可见留言底部是否触及输入栏
                val listCoveredByInputBar = if (listHeightPx <= 0) {
                    // No shadow is shown before the bar has a measured height.
                    false
                } else {
                    // The bar's top edge is given in list coordinates. Example: viewport end 1800
                    // px minus bar height 160 px gives 1640. It is passed to commentsReachInputBar
                    // with each visible item's bottom edge (offset + size) and spacingSmall as the
                    // tolerance.
                    commentsReachInputBar(
                        viewportEndOffset = (layoutInfo.viewportEndOffset - listHeightPx).coerceAtLeast(0),
                        itemBottoms = layoutInfo.visibleItemsInfo.map { it.offset + it.size },
                        proximityPx = spacingSmallPx,
                    )
                }
                // The requestKey changes with commentId and with the sort type, and threshold 5 is
                // passed through as the load-more trigger distance.
                PagedLazyListLoadMoreEffect(
                    listState = listState,
                    onLoadMore = { viewModel.onEvent(CommentReplyUiEvent.LoadMore) },
                    requestKey = commentId to composerState.sortType,
                    threshold = 5,
                )
                // The covered flag is written after each successful composition, so the shadow
                // follows scrolling without writing state during composition.
                SideEffect {
                    inputBarCovered = listCoveredByInputBar
                }
                // The flag is reset when the list leaves composition, so no stale shadow is left
                // on the bar.
                DisposableEffect(Unit) {
                    onDispose { inputBarCovered = false }
                }
                // The 80dp bottom padding lets the last rows scroll up from under the input bar
                // that is overlaid at the bottom.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 80.dp),
                ) {
                    // The parent row appears only when composerState holds a parent; its reply
                    // action is hidden, and likes go through onLikeClick like the other rows.
                    composerState.parentComment?.let { c ->
                        item(key = "parent_comment", contentType = "parent_comment") {
                            NewsCommentItem(
                                comment = c,
                                onLikeClick = { viewModel.onLikeClick(c.id) },
                                showReplyAction = false,
                            )
                        }
                    }

                    item(key = "sort_header", contentType = "sort_header") {
                        HorizontalDivider(
                            thickness = 8.dp,
                            color = BilliardPalette.background,
                        )
                        // The header count comes from displayCommentCount, which gets both the
                        // server total and the number of loaded items.
                        val displayedTotal = displayCommentCount(state.total, state.items.size)
                        CommentSortHeader(
                            count = displayedTotal,
                            currentSort = composerState.sortType,
                            onSortClick = {
                                viewModel.onEvent(CommentReplyUiEvent.SortChanged(it))
                            },
                        )
                    }

                    // The spinner and the error block are shown only while nothing is loaded, so a
                    // failure after items exist keeps the loaded list on screen.
                    if (state.isInitialLoading && state.items.isEmpty()) {
                        item(key = "initial_loading", contentType = "initial_loading") {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(200.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator()
                            }
                        }
                    } else if (state.initialError != null && state.items.isEmpty()) {
                        item(key = "initial_error", contentType = "initial_error") {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(200.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center,
                            ) {
                                Text(
                                    text = stringResource(com.brivirio.billiard.core.ui.R.string.common_unknown_error),
                                    color = BilliardTheme.colors.error,
                                    style = BilliardTheme.typography.body1,
                                )
                                TextButton(onClick = {
                                    viewModel.onEvent(CommentReplyUiEvent.RetryInitial)
                                }) {
                                    Text(text = stringResource(com.brivirio.billiard.core.ui.R.string.common_retry))
                                }
                            }
                        }
                    } else {
                        // The empty message is shown together with the footer, not instead of it.
                        if (state.isEmptySuccess) {
                            item(key = "empty", contentType = "empty") {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(200.dp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(text = stringResource(R.string.news_reply_empty))
                                }
                            }
                        }

                        val items = state.items
                        // Rows are keyed by comment id, which must be unique in the list because
                        // LazyColumn rejects duplicate keys; the shared content type lets reply
                        // rows reuse their layouts.
                        items(
                            count = items.size,
                            key = { items[it].id },
                            contentType = { "reply" },
                        ) { index ->
                            val item = items[index]
                            // A reply tap sets the target first, then enters input mode and moves
                            // focus to the bar, so the placeholder already names the target when
                            // the keyboard opens.
                            NewsCommentItem(
                                comment = item,
                                onLikeClick = { viewModel.onLikeClick(item.id) },
                                onReplyClick = {
                                    viewModel.onEvent(CommentReplyUiEvent.ReplyTargetChanged(item))
                                    isInputMode.value = true
                                    focusRequester.requestFocus()
                                },
                            )
                        }

                        // The footer is always the last item in the loaded branch and shows
                        // loading, retry or end state.
                        item(key = "footer", contentType = "footer") {
                            PaginatedLazyColumnFooter(
                                isLoadingMore = state.isLoadingMore,
                                loadMoreError = state.loadMoreError,
                                isEndReached = state.isEndReached,
                                hasItems = state.items.isNotEmpty(),
                                onRetry = {
                                    viewModel.onEvent(CommentReplyUiEvent.RetryLoadMore)
                                },
                            )
                        }
                    }
                }
            }
        }

        // 输入层覆盖层
        Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxSize()) {
            // The scrim is drawn only in input mode, so the list stays undimmed otherwise.
            if (isInputMode.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(NewsCommentInputScrim),
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxSize(),
            ) {
                // The interaction source is remembered with a null indication, so a tap that
                // dismisses input shows no ripple.
                val dismissInputInteractionSource = remember { MutableInteractionSource() }
                // This box fills the space above the input bar. It is clickable only in input
                // mode, so at other times touches pass through it to the list below.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .then(
                            if (isInputMode.value) {
                                Modifier.clickable(
                                    interactionSource = dismissInputInteractionSource,
                                    indication = null,
                                ) {
                                    dismissInput(focusManager, keyboardController, viewModel, isInputMode)
                                }
                            } else {
                                Modifier
                            },
                        ),
                ) {}

                // The placeholder names the reply target when one is set; a null nickname gives an
                // empty name.
                val placeholder = if (composerState.replyTarget != null) {
                    stringResource(R.string.news_reply_to, composerState.replyTarget?.nickname ?: "")
                } else {
                    stringResource(R.string.news_input_placeholder)
                }

                // onFocusChange sets input mode both ways, so losing focus also leaves input mode,
                // but only dismissInput clears the reply target.
                CommentInputBar(
                    text = composerState.draft,
                    placeholder = placeholder,
                    isInputMode = isInputMode.value,
                    isSubmitting = composerState.isSubmitting,
                    focusRequester = focusRequester,
                    onTextChange = { viewModel.onEvent(CommentReplyUiEvent.DraftChanged(it)) },
                    onSend = { viewModel.onEvent(CommentReplyUiEvent.Submit(newsId)) },
                    onFocusChange = { focused ->
                        isInputMode.value = focused
                    },
                    modifier = Modifier.onSizeChanged { listHeightPx = it.height },
                    showTopShadow = inputBarCovered,
                )
            }
        }
    }
}

/**
 * Leaves input mode in four steps: it clears focus, hides the keyboard, resets the flag and clears
 * the reply target. It is called for back presses, taps above the bar and IME hiding.
 */
internal fun dismissInput(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    viewModel: CommentReplyViewModel,
    isInputMode: MutableState<Boolean>,
) {
    // force = true clears focus even if the focused node asks to keep it.
    focusManager.clearFocus(force = true)
    keyboardController?.hide()
    isInputMode.value = false
    // Clearing the target also returns the placeholder to the default prompt.
    viewModel.onEvent(CommentReplyUiEvent.ReplyTargetChanged(null))
}
