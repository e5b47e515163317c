/*
 * Shows the comments of one news item: a sort header, a paged list, and a comment composer pinned
 * to the bottom and drawn over the list. List data and composer data come from two separate state
 * flows on NewsCommentViewModel, and user actions go back as NewsCommentUiEvent values. One-shot
 * effects are collected once and handed to a collector along with the shared focus state, so the
 * view model can leave input mode without holding UI objects. A local focus flag drives the scrim,
 * the back handler, the rounded top of the bar and its layout, while the list's layout decides
 * whether the bar shows a top shadow.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.focus.FocusManager
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.brivirio.billiard.feature.news.ui.component.NewsCommentItem
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.component.transparentTopShadow
import com.brivirio.billiard.core.ui.ime.billiardImeBottomPx
import com.brivirio.billiard.core.ui.ime.billiardImeOrNavPadding
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.component.CommentSortHeader
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiEffect
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiEvent
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentViewModel

/**
 * 资讯评论列表页。
 *
 * 列表与输入框状态交给 [NewsCommentViewModel] 管理；页面负责接入
 * [PagedLazyListLoadMoreEffect]、处理一次性副作用，以及底部吸底的评论输入条。
 */
@Composable
fun NewsCommentScreen(
    repository: DataRepository,
    newsId: String,
    onBack: () -> Unit,
    onNavigateToReply: (NewsComment) -> Unit,
    viewModel: NewsCommentViewModel = viewModel(factory = NewsCommentViewModel.factory(repository)),
) {
    val comments by viewModel.state.collectAsState()
    val composerState by viewModel.composerState.collectAsState()
    val context: Context = LocalContext.current
    // The state object is kept as well as the delegate on the next line, because the effect
    // collector receives the MutableState itself and can switch input mode off by writing to it;
    // both refer to the same state.
    val composerFocusedState = remember { mutableStateOf(false) }
    var composerFocused by composerFocusedState
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }
    // The keyboard counts as visible whenever the IME inset reported in pixels is above zero.
    val imeVisible = billiardImeBottomPx() > 0
    val density = LocalDensity.current
    // Stays 0 until the bar's first onSizeChanged call; the shadow check treats 0 as not yet
    // measured and never shows a shadow then.
    var inputBarHeightPx by remember { mutableIntStateOf(0) }
    // 评论内容是否已延伸到输入条位置，决定输入条顶部阴影
    var showInputTopShadow by remember { mutableStateOf(false) }

    // 收起输入态：清焦点、隐藏键盘
    fun dismissInput() {
        // force = true clears focus even if the focused node would otherwise keep it, so the text
        // field always gives up focus here.
        focusManager.clearFocus(force = true)
        keyboardController?.hide()
        // The flag is reset directly rather than left to the text field's focus callback, so the
        // scrim and back handler switch off in this same pass.
        composerFocused = false
    }

    // 入场：通知 ViewModel 加载评论
    LaunchedEffect(newsId) { viewModel.onEvent(NewsCommentUiEvent.Enter(newsId)) }

    // 一次性副作用：返回 / Toast / 收起输入
    LaunchedEffect(Unit) {
        // Keyed on Unit, so a single collector runs for as long as the screen stays composed and
        // is not restarted on recomposition.
        viewModel.effects.collect(
            NewsCommentEffectCollector(context, onBack, focusManager, keyboardController, composerFocusedState)
        )
    }

    // Holds the IME visibility seen on the previous run of the effect below, so that effect can
    // tell an open-to-closed change from a keyboard that was simply never shown.
    var wasImeVisible by remember { mutableStateOf(false) }

    // IME 关闭边沿：从开 -> 关时收起输入态并清焦点
    LaunchedEffect(imeVisible) {
        // Example: the user hides the keyboard with a system gesture while the field still has
        // focus; imeVisible goes true to false, and input mode is left so the scrim and rounded
        // bar do not linger.
        if (wasImeVisible && !imeVisible && composerFocused) {
            dismissInput()
        }
        // Updated after the check, so the next run compares against this value.
        wasImeVisible = imeVisible
    }

    // Only intercepts back while in input mode, so the first back press just closes the composer;
    // otherwise this handler does not consume the press.
    BackHandler(enabled = composerFocused) {
        dismissInput()
    }

    // The list column and the composer overlay are siblings in this Box; the overlay is declared
    // later, so it draws on top of the list.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.surface),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            BilliardTopBar(
                title = stringResource(R.string.news_comment_title),
                onBack = onBack,
            )
            Box(modifier = Modifier.weight(1f)) {
                Column(modifier = Modifier.fillMaxSize()) {
                    // Both the reported total and the loaded item count are passed in;
                    // displayCommentCount decides what the header shows.
                    val commentCount = displayCommentCount(comments.total, comments.items.size)
                    // The selected sort is read back from composerState, so the header shows
                    // whatever sort the view model holds, not a local copy.
                    CommentSortHeader(
                        count = commentCount,
                        currentSort = composerState.sortType,
                        onSortClick = { sort ->
                            viewModel.onEvent(NewsCommentUiEvent.SortChanged(sort))
                        },
                    )
                    // Branch order matters: the spinner and the error view only replace the list
                    // while nothing is loaded, so loaded comments stay visible during a reload or
                    // after a later error.
                    when {
                        comments.isInitialLoading && comments.items.isEmpty() ->
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator(
                                    color = BilliardTheme.colors.primary,
                                )
                            }

                        // 首页加载失败（无任何数据可展示）：居中展示错误 + 重试入口
                        comments.initialError != null && comments.items.isEmpty() ->
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text(
                                    text = stringResource(com.brivirio.billiard.core.ui.R.string.common_unknown_error),
                                    color = BilliardTheme.colors.error,
                                    style = BilliardTheme.typography.body1,
                                )
                                // Sends RetryInitial, which is separate from the RetryLoadMore
                                // sent by the list footer.
                                TextButton(
                                    onClick = { viewModel.onEvent(NewsCommentUiEvent.RetryInitial) },
                                ) {
                                    Text(text = stringResource(com.brivirio.billiard.core.ui.R.string.common_panel_retry))
                                }
                            }

                        else -> {
                            // Remembered inside this branch, so if the screen falls back to the
                            // spinner or error view the scroll state is dropped and a new one
                            // starts at the top.
                            val listState = rememberLazyListState()
                            // The news id and sort type are passed as one pair, so a change to
                            // either gives the paging effect a new key value; 5 is the prefetch
                            // distance constant below.
                            PagedLazyListLoadMoreEffect(
                                listState,
                                {
                                    viewModel.onEvent(NewsCommentUiEvent.LoadMore)
                                },
                                newsId to composerState.sortType,
                                NewsCommentLoadMorePrefetchDistance,
                            )
                            // Converts the small spacing token to pixels for the overlap check
                            // below.
                            val gapPx = with(density) { BilliardTheme.dimens.spacingSmall.roundToPx() }
                            val layoutInfo = listState.layoutInfo
                            // Example: viewport end 2000 px and a measured bar of 160 px give a
                            // limit of 1840 px, which is compared with the bottom edge (offset +
                            // size) of each visible item; coerceAtLeast(0) keeps the limit from
                            // going negative when the bar is taller than the viewport.
                            val reachesInputBar =
                                if (inputBarHeightPx > 0) {
                                    commentsReachInputBar(
                                        (layoutInfo.viewportEndOffset - inputBarHeightPx).coerceAtLeast(0),
                                        layoutInfo.visibleItemsInfo.map { it.offset + it.size },
                                        gapPx,
                                    )
                                } else {
                                    false
                                }
                            // The value is written in a SideEffect, after the composition is
                            // applied, rather than while composing; CommentInputBar reads it
                            // through showInputTopShadow.
                            SideEffect {
                                showInputTopShadow = reachesInputBar
                            }
                            // When this branch leaves composition, for example when the spinner or
                            // error view replaces it, the shadow is cleared so it cannot remain
                            // on.
                            DisposableEffect(Unit) {
                                onDispose { showInputTopShadow = false }
                            }
                            // The bottom content padding lets the last comments and the footer
                            // scroll up out of the area that the overlaid composer covers.
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = listState,
                                contentPadding = PaddingValues(bottom = NewsCommentListBottomPadding),
                            ) {
                                // Only for a load that succeeded with no comments; the empty
                                // message sits before the footer, which is always added.
                                if (comments.isEmptySuccess) {
                                    item(key = "empty", contentType = "empty") {
                                        BilliardEmptyContent(
                                            modifier =
                                                Modifier
                                                    .fillMaxWidth()
                                                    .padding(vertical = BilliardTheme.dimens.spacingLarge),
                                            message = stringResource(R.string.news_comment_empty),
                                        )
                                    }
                                }
                                val commentItems = comments.items
                                // Comment ids are used as lazy keys; Compose rejects duplicate
                                // keys, so ids must be unique and must not equal "empty" or
                                // "footer".
                                items(
                                    items = commentItems,
                                    key = { it.id },
                                    contentType = { "comment" },
                                ) { item ->
                                    NewsCommentItem(
                                        comment = item,
                                        onLikeClick = { viewModel.onCommentLikeClick(item.id) },
                                        onReplyClick = { onNavigateToReply(item.source) },
                                        isDivider = item != commentItems.last(),
                                    )
                                }
                                // The footer is always the last item and gets the paging flags, so
                                // loading-more, error-with-retry and end-reached are all shown in
                                // the same slot.
                                item(key = "footer", contentType = "footer") {
                                    val failure = comments.loadMoreError
                                    PaginatedLazyColumnFooter(
                                        isLoadingMore = comments.isLoadingMore,
                                        loadMoreError = failure,
                                        isEndReached = comments.isEndReached,
                                        hasItems = comments.items.isNotEmpty(),
                                        onRetry = { viewModel.onEvent(NewsCommentUiEvent.RetryLoadMore) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // 输入条吸底；输入态时铺遮罩，点击遮罩收起输入
        val interactionSource = remember { MutableInteractionSource() }
        // Covers the whole screen so the scrim and the tap-to-close area can span the list, with
        // the bar laid out at the bottom of the inner Column.
        Box(
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxSize(),
        ) {
            // The scrim is only drawn in input mode, over the list but under the bar, which is
            // declared after it.
            if (composerFocused) {
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .background(NewsCommentInputScrim),
                )
            }
            Column(modifier = Modifier.fillMaxSize()) {
                // Takes every pixel above the bar; it only gets a click handler, with no ripple,
                // in input mode, where a tap on it closes the composer.
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .then(
                                if (composerFocused) {
                                    Modifier.clickable(
                                        interactionSource = interactionSource,
                                        indication = null,
                                        onClick = ::dismissInput,
                                    )
                                } else {
                                    Modifier
                                },
                            ),
                )
                // Its measured height is stored for the shadow check; because the IME or
                // navigation padding is applied inside the bar, that height grows while the
                // keyboard is open.
                CommentInputBar(
                    text = composerState.draft,
                    placeholder = stringResource(R.string.news_input_placeholder),
                    isInputMode = composerFocused,
                    isSubmitting = composerState.isSubmitting,
                    focusRequester = focusRequester,
                    onTextChange = { viewModel.onEvent(NewsCommentUiEvent.DraftChanged(it)) },
                    onSend = { viewModel.onEvent(NewsCommentUiEvent.Submit) },
                    onFocusChange = { isFocused -> composerFocused = isFocused },
                    modifier = Modifier.onSizeChanged { size -> inputBarHeightPx = size.height },
                    showTopShadow = showInputTopShadow,
                    topRounded = composerFocused,
                    matchInputChrome = true,
                )
            }
        }
    }
}

private val NewsCommentInputBarSendButtonWidth = 60.dp
private val NewsCommentInputBarSendButtonHeight = 32.dp
/**
 * Fixed end padding for the list.
 */
private val NewsCommentListBottomPadding = 80.dp

/** Dim layer over the list while the comment input has focus. */
internal val NewsCommentInputScrim = Color(0x66000000)

/** Leaves input mode: clears focus, hides the keyboard. */
internal fun dismissInput(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    isInputMode: MutableState<Boolean>,
) {
    // Does the same three steps as the local dismissInput in NewsCommentScreen, but writes through
    // a MutableState passed in, so it can be called without access to the screen's local
    // variables.
    focusManager.clearFocus(force = true)
    keyboardController?.hide()
    isInputMode.value = false
}
private val CommentInputMinHeight = 36.dp
/**
 * How close to the end of the list the paging effect is told to ask for more, passed as its last
 * argument.
 */
private const val NewsCommentLoadMorePrefetchDistance = 5

/**
 * Stateless bar: the draft text, submitting flag and focus all come from the caller, and every
 * change goes back out through onTextChange, onSend and onFocusChange. With matchInputChrome the
 * Surface takes the given shape and relies on an optional drop shadow; without it the shape is
 * square and a 1 dp elevation is used instead.
 */
@Composable
fun CommentInputBar(
    text: String,
    placeholder: String,
    isInputMode: Boolean,
    isSubmitting: Boolean,
    focusRequester: FocusRequester,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    onFocusChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    showTopShadow: Boolean = false,
    topRounded: Boolean = false,
    matchInputChrome: Boolean = false,
) {
    // The top corners are rounded only when topRounded is set; the screen passes its focus flag,
    // so the bar rounds only in input mode.
    val inputBarShape =
        if (topRounded) {
            RoundedCornerShape(
                topStart = BilliardTheme.dimens.radiusLarge,
                topEnd = BilliardTheme.dimens.radiusLarge,
            )
        } else {
            RoundedCornerShape(0.dp)
        }
    // The drop shadow is added only when matchInputChrome and showTopShadow are both true; in
    // every other case only fillMaxWidth is added to the caller's modifier.
    Surface(
        modifier =
            if (matchInputChrome && showTopShadow) {
                modifier
                    .fillMaxWidth()
                    .dropShadow(
                        shape = inputBarShape,
                        shadow = transparentTopShadow(),
                    )
            } else {
                modifier.fillMaxWidth()
            },
        shape = if (matchInputChrome) inputBarShape else RoundedCornerShape(0.dp),
        color = BilliardTheme.colors.surface,
        shadowElevation = if (matchInputChrome) 0.dp else 1.dp,
    ) {
        // 输入态且有内容时按多行布局顶部对齐
        val alignTop = isInputMode && text.isNotEmpty()
        // The IME or navigation padding sits inside the Surface, so its background also fills the
        // space under the input row.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .billiardImeOrNavPadding(),
        ) {
            // The row is top-aligned only when alignTop is set, so a field that grows to several
            // lines keeps the send button level with its first line.
            Row(
                modifier =
                    Modifier
                        .padding(
                            start = BilliardTheme.dimens.spacingLarge,
                            top = BilliardTheme.dimens.spacingSmall,
                            end = BilliardTheme.dimens.spacingSmall,
                            bottom = BilliardTheme.dimens.spacingSmall,
                        ).fillMaxWidth(),
                verticalAlignment =
                    if (alignTop) {
                        Alignment.Top
                    } else {
                        Alignment.CenterVertically
                    },
            ) {
                // heightIn keeps the field at least 36 dp tall even when empty, and weight(1f)
                // gives it all the width the send button leaves.
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .heightIn(min = CommentInputMinHeight)
                            .background(
                                BilliardTheme.colors.commentMenuBackground,
                                RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
                            ).padding(
                                horizontal = BilliardTheme.dimens.spacingMedium,
                                vertical = BilliardTheme.dimens.spacingSmall,
                            ),
                    contentAlignment =
                        if (alignTop) {
                            Alignment.TopStart
                        } else {
                            Alignment.CenterStart
                        },
                ) {
                    // The placeholder is drawn in the same Box before the text field, so it shows
                    // through under the field and only while the text is empty.
                    if (text.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = BilliardTheme.colors.secondaryText,
                            style = BilliardTheme.typography.body1,
                        )
                    }
                    BasicTextField(
                        value = text,
                        onValueChange = onTextChange,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .focusRequester(focusRequester)
                                .onFocusChanged { onFocusChange(it.isFocused) },
                        textStyle =
                            BilliardTheme.typography.subtitle2
                                .copy(color = BilliardTheme.colors.onSurface),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                        keyboardActions =
                            KeyboardActions(
                                onSend = {
                                    if (text.isNotBlank() && !isSubmitting) {
                                        // Guarded by the same test as the send button, so a blank
                                        // draft such as "   " or a send already in progress is
                                        // ignored from the keyboard too.
                                        onSend()
                                    }
                                },
                            ),
                        maxLines = 4,
                        minLines = 1,
                    )
                }
                // Example: "" while idle gives a disabled gray button with a secondary-text label;
                // "hi" gives an enabled green one; while submitting the button stays green but is
                // not clickable.
                val sendEnabled = text.isNotBlank() && !isSubmitting
                // Unlike sendEnabled this is also true while submitting, so the button keeps its
                // green color while it shows the spinner.
                val sendHighlighted = text.isNotBlank() || isSubmitting
                Box(
                    modifier =
                        Modifier
                            .padding(
                                start = BilliardTheme.dimens.spacingSmall,
                                top = if (alignTop) BilliardTheme.dimens.spacingExtraSmall else 0.dp,
                            ).size(
                                width = NewsCommentInputBarSendButtonWidth,
                                height = NewsCommentInputBarSendButtonHeight,
                            ).clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                            .background(
                                color =
                                    if (sendHighlighted) {
                                        BilliardPalette.color12B978
                                    } else {
                                        BilliardPalette.gray300
                                    },
                            ).clickable(enabled = sendEnabled, onClick = onSend),
                    contentAlignment = Alignment.Center,
                ) {
                    // The spinner replaces the label for the whole time isSubmitting is true,
                    // whatever the text.
                    if (isSubmitting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(BilliardTheme.dimens.iconSmall),
                            color = BilliardTheme.colors.onPrimary,
                            strokeWidth = BilliardTheme.dimens.spacingTiny,
                        )
                    } else {
                        Text(
                            text = stringResource(R.string.news_send),
                            color = if (sendEnabled) BilliardTheme.colors.onPrimary else BilliardTheme.colors.secondaryText,
                            style = BilliardTheme.typography.body1.asSingleLine(),
                        )
                    }
                }
            }
        }
    }
}
