/*
 * Renders a two-tab list of the user's own comments and the replies they have received, driven
 * entirely by a view model's state flow. The entry composable collects that state and keeps one
 * scroll state per tab. It wires a load-more effect to whichever list is visible, sends an Enter
 * event and then collects one-shot effects. The segmented tab row only reports clicks back, apart
 * from hiding its own unread dot locally. The content area chooses between loading, error, empty
 * and a pull-to-refresh list of cards, and every user action goes back to the view model as a
 * MyCommentsUiEvent. The previews at the end render fixed sample states.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.format.relativeTimeText
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsBubbleLabel
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsNavigation
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsTab
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsUiItem
import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsViewModel

/**
 * Screen entry point: the default view model is obtained through viewModel() with a factory over
 * RepositoryProvider.dataRepository, so the same instance is returned for the same
 * ViewModelStoreOwner and the factory only runs when none exists yet; showBadge is not used here
 * beyond being handed to the tab row.
 */
@Composable
fun MyCommentsScreen(
    onBack: () -> Unit,
    showBadge: Boolean = false,
    viewModel: MyCommentsViewModel = viewModel(factory = MyCommentsViewModel.factory(RepositoryProvider.dataRepository)),
) {
    // collectAsState subscribes to the state flow, so every new state emitted by the view model
    // triggers a recomposition of this screen with the latest tab and list data.
    val uiState by viewModel.state.collectAsState()
    // The paged state for the visible tab comes ready-made from the UI state; this screen only
    // pairs it with the matching scroll state below.
    val currentListState = uiState.currentListState
    // Each tab keeps its own LazyListState, so switching tabs restores that tab's scroll position
    // instead of reusing the other tab's.
    val myRepliedListState = rememberLazyListState()
    val repliedToMeListState = rememberLazyListState()
    // Any tab other than MyReplied falls back to the second scroll state, so with exactly two tabs
    // each one is paired with its own remembered LazyListState.
    val currentListStateListState =
        if (uiState.selectedTab == MyCommentsTab.MyReplied) myRepliedListState else repliedToMeListState
    // Read during composition because the effect collector below is built from it inside a
    // coroutine, where composition locals cannot be read.
    val context = LocalContext.current
    // Remembered with the view model as key so the callback keeps the same identity across
    // recompositions and is only rebuilt if a different view model instance arrives.
    val loadMore = remember(viewModel) { { viewModel.onEvent(MyCommentsUiEvent.LoadMore) } }
    // The effect is given the list state of the visible tab only, so near-end detection follows
    // what the user is actually scrolling; the selected tab and the shared threshold are passed as
    // its remaining arguments.
    PagedLazyListLoadMoreEffect(
        currentListStateListState,
        loadMore,
        uiState.selectedTab,
        MyCommentsLayout.loadMoreThreshold,
    )
    // Enter is sent before collecting because collect never returns while the screen stays
    // composed, so anything placed after it in this block would not run. The Unit key runs this
    // block once per entry into composition rather than on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.onEvent(MyCommentsUiEvent.Enter)
        // Because the key is Unit, the collector keeps the context captured at the first
        // composition; a later change of LocalContext does not restart this block.
        viewModel.effects.collect(MyCommentEffectCollector(context))
    }

    // The same color is used for the Scaffold container and the inner Column, so no different
    // background shows around the tab row or below short content.
    val pageBg = BilliardTheme.colors.minePageBackground

    // The Scaffold padding is applied to the Column so the tab row and list start below the top
    // bar instead of under it.
    Scaffold(
        topBar = {
            BilliardTopBar(
                stringResource(R.string.mine_comments_title),
                onBack,
                Modifier,
                false,
            )
        },
        containerColor = pageBg,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(pageBg),
        ) {
            // The tab row never changes the selection itself; it only sends SelectTab, and the
            // highlighted tab follows once the new state comes back from the view model.
            MyCommentsTabs(
                selectedTab = uiState.selectedTab,
                showBadge = showBadge,
                onTabSelected = remember(viewModel) { { viewModel.onEvent(MyCommentsUiEvent.SelectTab(it)) } },
            )

            // Only the selected tab's paged state and scroll state reach the content area; each
            // callback maps one to one onto a view model event, remembered so their identities
            // stay stable.
            MyCommentsContent(
                tab = uiState.selectedTab,
                state = currentListState,
                listState = currentListStateListState,
                onRefresh = remember(viewModel) { { viewModel.onEvent(MyCommentsUiEvent.Refresh) } },
                onRetryInitial = remember(viewModel) { { viewModel.onEvent(MyCommentsUiEvent.RetryInitial) } },
                onRetryLoadMore = remember(viewModel) { { viewModel.onEvent(MyCommentsUiEvent.RetryLoadMore) } },
                onNavigate = remember(viewModel) { { viewModel.onEvent(MyCommentsUiEvent.OpenItem(it)) } },
            )
        }
    }
}

/**
 * Segmented control with one equal-width pill per tab; the order of the list below decides both
 * the on-screen order and the index used to place the badge dot.
 */
@Composable
private fun MyCommentsTabs(
    selectedTab: MyCommentsTab,
    showBadge: Boolean = false,
    onTabSelected: (MyCommentsTab) -> Unit,
) {
    // Rebuilt on each composition because the titles come from stringResource and follow the
    // current locale.
    val tabs = listOf(
        MyCommentsTab.MyReplied to stringResource(R.string.mine_comments_tab_my_replies),
        MyCommentsTab.RepliedToMe to stringResource(R.string.mine_comments_tab_replies_to_me),
    )
    // With the list above this is 1; indexOfFirst would give -1 if the tab were missing, which the
    // dot check below guards against.
    val repliedToMeIndex = tabs.indexOfFirst { it.first == MyCommentsTab.RepliedToMe }
    // 曾经点击过“回复我的”就视为已查看，红点不再显示
    var badgeSeen by remember(showBadge) { mutableStateOf(false) }
    // badgeSeen is remembered with showBadge as key, so any change of showBadge from the caller
    // resets it to false; e.g. showBadge going false then true shows the dot again even after an
    // earlier click. The dot needs all three conditions at once.
    val showBadgeDot = showBadge && !badgeSeen && repliedToMeIndex >= 0

    // 外层灰色容器，选中项使用 surface 背景
    val tabShape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
    val labelStyle = BilliardTheme.typography.subtitle500
    // Modifier order matters: outer padding first, then the fixed height, clip and gray track,
    // then the inner inset, so the gray track stays visible as a frame around the white selected
    // pill; selectableGroup marks the pills as one group for accessibility.
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = BilliardTheme.dimens.spacingLarge)
            .height(MyCommentsLayout.segmentedTabHeight)
            .clip(tabShape)
            .background(BilliardPalette.gray300)
            .padding(MyCommentsLayout.segmentedTabInset)
            .selectableGroup(),
        verticalAlignment = Alignment.CenterVertically,
    ) {

        // Each Pair is destructured into the tab value and its title; the index is compared
        // against repliedToMeIndex to decide where the badge dot goes.
        tabs.forEachIndexed { index, (tab, title) ->
            val selected = tab == selectedTab
            // Keyed by the tab's ordinal so each pill keeps its own interaction source; with
            // indication set to null below there is no ripple, and the background swap is the only
            // visual feedback.
            val interaction = remember(tab.ordinal) { MutableInteractionSource() }
            // weight(1f) splits the row evenly between the tabs, and the clip reuses the outer
            // shape so the selected background gets the same rounded corners as the track.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(tabShape)
                    .background(if (selected) BilliardTheme.colors.surface else Color.Transparent)
                    .selectable(
                        selected = selected,
                        interactionSource = interaction,
                        indication = null,
                        role = Role.Tab,
                        onClick = remember(index, repliedToMeIndex, badgeSeen, onTabSelected, tab) {
                            {
                                // 点击“回复我的”即视为查看过
                                if (index == repliedToMeIndex) badgeSeen = true
                                // Runs even when the tab is already selected, so a repeated click
                                // sends SelectTab with the current tab again; badgeSeen is set
                                // first and is also a remember key, so the handler is rebuilt
                                // after it flips.
                                onTabSelected(tab)
                            }
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The selected tab is shown bold in the main text color and the others in normal
                // weight gray; long titles are cut to one line with an ellipsis.
                Text(
                    text = title,
                    style = labelStyle.copy(fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal).asSingleLine(),
                    color = if (selected) BilliardTheme.colors.monthTextColor else BilliardPalette.gray666,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )

                // 未读通知红点
                if (index == repliedToMeIndex && showBadgeDot) {
                    // Placed in the top end corner of the tab's own Box, so it moves with the
                    // second pill rather than with the whole row.
                    MyCommentsNoticeDot(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(
                                top = BilliardTheme.dimens.offset4,
                                end = BilliardTheme.dimens.spacingMedium,
                            ),
                    )
                }
            }
        }

    }
}

/**
 * Small notice marker: a Surface of 5 dp with a fully rounded shape and no content, which draws a
 * filled circle in the notice color.
 */
@Composable
private fun MyCommentsNoticeDot(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.size(5.dp),
        shape = RoundedCornerShape(com.brivirio.billiard.core.ui.theme.BilliardTheme.dimens.radiusCircle),
        color = com.brivirio.billiard.core.ui.theme.BilliardTheme.colors.mineNotice,
        content = {},
    )
}


/**
 * Picks exactly one view for the paged state; the footer inside the list shows load-more progress,
 * load-more errors and the end of the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MyCommentsContent(
    tab: MyCommentsTab,
    state: PagedListUiState<MyCommentsUiItem>,
    listState: LazyListState,
    onRefresh: () -> Unit,
    onRetryInitial: () -> Unit,
    onRetryLoadMore: () -> Unit,
    onNavigate: (MyCommentsNavigation) -> Unit,
) {
    val pageBg = BilliardTheme.colors.minePageBackground
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBg),
        contentAlignment = Alignment.TopStart,
    ) {
        // Branch order decides precedence: e.g. isInitialLoading true together with a non-null
        // initialError still shows the loading view, and an initial error wins over the empty
        // state.
        when {
            state.isInitialLoading -> BilliardLoadingContent(
                backgroundColor = pageBg,
            )

            state.initialError != null -> BilliardErrorContent(
                error = state.initialError,
                onRetry = onRetryInitial,
                backgroundColor = pageBg,
            )

            // The empty message depends on the tab: the MyReplied tab gets its own text and every
            // other tab shares the replies-to-me text.
            state.isEmptySuccess -> {
                BilliardEmptyContent(
                    message = stringResource(
                        if (tab == MyCommentsTab.MyReplied) {
                            R.string.mine_comments_my_replies_empty
                        } else {
                            R.string.mine_comments_replies_to_me_empty
                        },
                    ),
                    backgroundColor = pageBg,
                )
            }

            else -> PullToRefreshBox(
                isRefreshing = state.isRefreshing,
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                // Uses the per-tab scroll state passed in, so switching tabs shows the other list
                // at that list's own remembered position.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                ) {
                    // Item ids are used as stable keys, so they must be unique within one list,
                    // since LazyColumn rejects duplicate keys; the single content type lets every
                    // row reuse compositions from any other row.
                    items(
                        state.items,
                        key = { it.id },
                        contentType = { "my_comment" },
                    ) { item ->
                        MyCommentRow(item = item, onNavigate = onNavigate)
                    }
                    // Always appended as one extra item after the rows; its fixed key must not
                    // equal any item id. The arguments are, in order: loading more, load-more
                    // error, end reached, whether any rows exist, and the retry callback.
                    item(key = "footer", contentType = "footer") {
                        PaginatedLazyColumnFooter(
                            state.isLoadingMore,
                            state.loadMoreError,
                            state.isEndReached,
                            state.items.isNotEmpty(),
                            onRetryLoadMore,
                        )
                    }
                }
            }
        }
    }
}

/**
 * One comment card: the article title, one or two bubbles, then a row with the relative time and
 * an optional detail link; the card is clickable only when the item carries a navigation target.
 */
@Composable
internal fun MyCommentRow(
    item: MyCommentsUiItem,
    onNavigate: (MyCommentsNavigation) -> Unit,
) {
    // Copied into a local so the null checks below can smart-cast it and pass a non-null value to
    // onNavigate.
    val navigation = item.navigation
    val hasTwoBubbles = item.contextLabel != null
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
            .background(BilliardTheme.colors.surface)
            .then(
                if (navigation != null) {
                    // The click handler is remembered on both the callback and the target, so it
                    // is rebuilt only when either changes.
                    Modifier.clickable(onClick = remember(onNavigate, navigation) { { onNavigate(navigation) } })
                } else {
                    Modifier
                },
            ),
    ) {
        ArticleHeader(title = item.newsTitle)

        // The context bubble is drawn above the main one; e.g. in the first preview list the
        // ReplyTo bubble shows the other user's comment and the MyReply bubble below it shows the
        // user's answer.
        if (hasTwoBubbles) {
            CommentBubble(
                label = item.contextLabel,
                nickname = item.contextNickname,
                content = item.contextContent,
            )
            // The gap only exists between two bubbles; a single-bubble card goes straight from the
            // header to the action row.
            Spacer(Modifier.height(MyCommentsLayout.bubbleGap))
            CommentBubble(
                label = item.contentLabel,
                nickname = item.contentNickname,
                content = item.content,
            )
        } else {
            CommentBubble(
                label = item.contentLabel,
                nickname = item.contentNickname,
                content = item.content,
            )
        }

        // Fixed-height bottom row; the weighted Spacer pushes the detail link to the end, and when
        // the link is absent the time sits alone at the start.
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(MyCommentsLayout.actionRowHeight)
                .padding(horizontal = MyCommentsLayout.contentHorizontalPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CommentTime(item = item)
            Spacer(Modifier.weight(1f))
            CommentAction(item = item, navigation = navigation)
        }
    }

}

@Composable
private fun ArticleHeader(title: String) {
    // Article title on a single line, cut with an ellipsis when it is too long for the card width.
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(MyCommentsLayout.contentHorizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Text(
            text = title,
            style = BilliardTheme.typography.body0.asSingleLine(),
            color = BilliardTheme.colors.monthTextColor,
            fontWeight = FontWeight.Normal,
            modifier = Modifier.fillMaxWidth(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The label decides everything about a bubble's look: background, text color and weight, and the
 * header line text.
 */
@Composable
private fun CommentBubble(
    label: MyCommentsBubbleLabel?,
    nickname: String?,
    content: String,
) {
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
    // 自己发出的评论/回复使用气泡背景
    val isMine =
        label == MyCommentsBubbleLabel.MyComment || label == MyCommentsBubbleLabel.MyReply
    // Used as an expression, this when must cover null and every label value, so adding a label
    // value stops compilation until it is mapped here; replies use the accent color and plain
    // comments use gray.
    val textColor = when (label) {
        null -> BilliardTheme.colors.onSurface
        MyCommentsBubbleLabel.MyComment, MyCommentsBubbleLabel.ReplyTo -> BilliardPalette.gray666
        MyCommentsBubbleLabel.MyReply, MyCommentsBubbleLabel.RepliedToMe -> BilliardPalette.color12B978
    }
    // A null label produces empty text, but the label Text below is still emitted, so the bubble
    // keeps its first line.
    val labelText = bubbleLabel(label, nickname)

    // Only the user's own bubbles get the clip, the filled background and the inner padding; other
    // bubbles only get the horizontal padding and sit flush with the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = MyCommentsLayout.contentHorizontalPadding)
            .then(
                if (isMine) Modifier
                    .clip(shape)
                    .background(BilliardPalette.background)
                    .padding(MyCommentsLayout.bubblePadding)
                else {
                    Modifier
                },
            ),
        verticalArrangement = Arrangement.spacedBy(MyCommentsLayout.bubbleTextGap),
    ) {
        Text(
            labelText,
            style = BilliardTheme.typography.body1.asSingleLine(),
            color = textColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        // Reply content, whether written by the user or received, is bold, and any content is cut
        // after two lines.
        Text(
            text = content,
            style = BilliardTheme.typography.body1.copy(
                fontWeight = if (label == MyCommentsBubbleLabel.MyReply || label == MyCommentsBubbleLabel.RepliedToMe) {
                    FontWeight.Bold
                } else {
                    FontWeight.Normal
                },
            ),
            color = textColor,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun bubbleLabel(label: MyCommentsBubbleLabel?, nickname: String?) = when (label) {
    null -> ""
    MyCommentsBubbleLabel.MyComment -> stringResource(R.string.mine_comments_my_comment_label)
    MyCommentsBubbleLabel.MyReply -> stringResource(R.string.mine_comments_my_reply_label)
    // The nickname is passed as a format argument; a missing one formats as empty text.
    MyCommentsBubbleLabel.RepliedToMe -> stringResource(R.string.mine_comments_replied_to_me_label, nickname.orEmpty())
    MyCommentsBubbleLabel.ReplyTo -> stringResource(R.string.mine_comments_reply_to_label, nickname.orEmpty())
}

/**
 * The relative time is turned into text by relativeTimeText, e.g. RelativeTime.HoursAgo(3) in the
 * first preview item; the wording comes from that formatter.
 */
@Composable
private fun CommentTime(item: MyCommentsUiItem) {

    Text(
        text = relativeTimeText(item.publishTime),
        style = BilliardTheme.typography.caption.asSingleLine(),
        color = BilliardPalette.gray999,
        maxLines = 1,
    )

}

/**
 * Emits nothing when there is no navigation target, which matches the card not being clickable in
 * that case.
 */
@Composable
private fun CommentAction(
    item: MyCommentsUiItem,
    navigation: MyCommentsNavigation?,
) {

    if (navigation == null) return
    val label = stringResource(R.string.mine_comments_view_detail)

    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Text(
            text = label,
            style = BilliardTheme.typography.caption.asSingleLine(),
            color = BilliardPalette.color12B978,
        )

        Spacer(Modifier.width(MyCommentsLayout.actionArrowGap))
        // The arrow uses the same accent tint as the label and is pushed down 1 dp so it lines up
        // visually with the caption text.
        Icon(
            painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_mine_item_arrow),
            contentDescription = null,
            tint = BilliardPalette.color12B978,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(
                    width = MyCommentsLayout.actionArrowWidth,
                    height = MyCommentsLayout.actionArrowHeight,
                ),
        )
    }

}


/**
 * Tab row with the first tab selected and no dot.
 */
@Preview(showBackground = true, widthDp = 375)
@Composable
private fun PreviewMyCommentsTabsMyReplied() {
    BilliardTheme {
        MyCommentsTabs(
            selectedTab = MyCommentsTab.MyReplied,
            showBadge = false,
            onTabSelected = {},
        )
    }
}

/**
 * Second tab selected with showBadge set; since no click happened in the preview, badgeSeen is
 * still false and the dot is drawn.
 */
@Preview(showBackground = true, widthDp = 375)
@Composable
private fun PreviewMyCommentsTabsRepliedToMeWithBadge() {
    BilliardTheme {
        MyCommentsTabs(
            selectedTab = MyCommentsTab.RepliedToMe,
            showBadge = true,
            onTabSelected = {},
        )
    }
}

/**
 * Only isInitialLoading is set, which selects the first branch of the content when.
 */
@Preview(showBackground = true, widthDp = 375, heightDp = 360)
@Composable
private fun PreviewMyCommentsContentLoading() {
    BilliardTheme {
        MyCommentsContent(
            tab = MyCommentsTab.MyReplied,
            state = PagedListUiState(isInitialLoading = true),
            listState = rememberLazyListState(),
            onRefresh = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
            onNavigate = {},
        )
    }
}

/**
 * Loading is turned off and a network error is set, so the error view with its retry button is
 * shown.
 */
@Preview(showBackground = true, widthDp = 375, heightDp = 360)
@Composable
private fun PreviewMyCommentsContentError() {
    BilliardTheme {
        MyCommentsContent(
            tab = MyCommentsTab.MyReplied,
            state = PagedListUiState(
                isInitialLoading = false,
                initialError = AppError.Network,
            ),
            listState = rememberLazyListState(),
            onRefresh = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
            onNavigate = {},
        )
    }
}

/**
 * No items and no error, meant to show the empty message for the MyReplied tab.
 */
@Preview(showBackground = true, widthDp = 375, heightDp = 360)
@Composable
private fun PreviewMyCommentsContentMyRepliedEmpty() {
    BilliardTheme {
        MyCommentsContent(
            tab = MyCommentsTab.MyReplied,
            state = PagedListUiState<MyCommentsUiItem>(
                isInitialLoading = false,
                initialError = null,
            ),
            listState = rememberLazyListState(),
            onRefresh = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
            onNavigate = {},
        )
    }
}

/**
 * Same empty state for the second tab, which uses the other empty message.
 */
@Preview(showBackground = true, widthDp = 375, heightDp = 360)
@Composable
private fun PreviewMyCommentsContentRepliedToMeEmpty() {
    BilliardTheme {
        MyCommentsContent(
            tab = MyCommentsTab.RepliedToMe,
            state = PagedListUiState<MyCommentsUiItem>(
                isInitialLoading = false,
                initialError = null,
            ),
            listState = rememberLazyListState(),
            onRefresh = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
            onNavigate = {},
        )
    }
}

/**
 * Taller preview so both sample cards and the footer fit.
 */
@Preview(showBackground = true, widthDp = 375, heightDp = 760)
@Composable
private fun PreviewMyCommentsContentMyReplied() {
    BilliardTheme {
        MyCommentsContent(
            tab = MyCommentsTab.MyReplied,
            state = PagedListUiState(
                isInitialLoading = false,
                items = previewMyRepliedItems(),
            ),
            listState = rememberLazyListState(),
            onRefresh = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
            onNavigate = {},
        )
    }
}

@Preview(showBackground = true, widthDp = 375, heightDp = 760)
@Composable
private fun PreviewMyCommentsContentRepliedToMe() {
    BilliardTheme {
        MyCommentsContent(
            tab = MyCommentsTab.RepliedToMe,
            state = PagedListUiState(
                isInitialLoading = false,
                items = previewRepliedToMeItems(),
            ),
            listState = rememberLazyListState(),
            onRefresh = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
            onNavigate = {},
        )
    }
}

/**
 * The first item has no contextLabel, so it renders as a single bubble; the second has both
 * bubbles and a CommentReplies target.
 */
private fun previewMyRepliedItems(): List<MyCommentsUiItem> = listOf(
    MyCommentsUiItem(
        id = "my_replied_comment_1",
        newsTitle = "2026 中式台球大师赛分站赛拉开帷",
        contentLabel = MyCommentsBubbleLabel.MyComment,
        content = "期待赵汝亮的发挥，加油！",
        publishTime = RelativeTime.HoursAgo(3),
        navigation = MyCommentsNavigation.NewsDetail("preview_news_1"),
    ),
    MyCommentsUiItem(
        id = "my_replied_reply_2",
        newsTitle = "大师赛决赛：楚秉杰对阵郑伯",
        contextLabel = MyCommentsBubbleLabel.ReplyTo,
        contextNickname = "台球爱好者",
        contextContent = "这场防守质量真高",
        contentLabel = MyCommentsBubbleLabel.MyReply,
        content = "是的，第三局的斯诺克做得太妙了。",
        publishTime = RelativeTime.DaysAgo(1),
        navigation = MyCommentsNavigation.CommentReplies("preview_news_2", "preview_comment_2"),
    ),
)

/**
 * Here the context bubble is the user's own comment, which gets the filled background, and the
 * content bubble is someone else's reply, whose nickname is inserted into the RepliedToMe label.
 */
private fun previewRepliedToMeItems(): List<MyCommentsUiItem> = listOf(
    MyCommentsUiItem(
        id = "replied_to_me_1",
        newsTitle = "杨绍杰晋级决赛之路",
        contextLabel = MyCommentsBubbleLabel.MyComment,
        contextContent = "杨绍杰最近的走位太稳了",
        contentLabel = MyCommentsBubbleLabel.RepliedToMe,
        contentNickname = "小球传",
        content = "同意，他的长台进攻也越来越稳。",
        publishTime = RelativeTime.MinutesAgo(12),
        navigation = MyCommentsNavigation.CommentReplies("preview_news_3", "preview_comment_3"),
    ),
)
