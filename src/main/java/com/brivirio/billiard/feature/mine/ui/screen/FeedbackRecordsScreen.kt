/*
 * Shows a paged list of feedback records, each with its type, reply status, text, creation time
 * and, when there is one, the service reply. FeedbackRecordsScreen reads one state object from
 * FeedbackRecordsViewModel and turns screen and scroll actions into FeedbackRecordsUiEvent values:
 * Enter on first composition, LoadMore near the end of the list, and RetryInitial or RetryLoadMore
 * from the error views. FeedbackRecordsTopBar, FeedbackRecordItem and FeedbackReplyBox only draw
 * what they are given and hold no state of their own. Sizes and some colors come from
 * FeedbackRecordsLayout, which all four composables share.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brivirio.billiard.core.data.repository.FeedbackRecord
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardBackIcon
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.FeedbackRecordsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.FeedbackRecordsViewModel

/**
 * By default the view model is built through its factory with the shared feedback repository from
 * RepositoryProvider, and callers can pass their own instance instead.
 */
@Composable
fun FeedbackRecordsScreen(
    onBack: () -> Unit,
    viewModel: FeedbackRecordsViewModel = viewModel(
        factory = FeedbackRecordsViewModel.factory(RepositoryProvider.feedbackRepository),
    ),
) {
    // collectAsState with no initial value reads a StateFlow, so every emission of the view
    // model's state recomposes the screen with a new snapshot.
    val state by viewModel.state.collectAsState()
    // listState is remembered at screen level rather than inside the LazyColumn branch. The list
    // leaves composition while a loading or error view shows, so this keeps the same state object
    // for the load-more effect.
    val listState = rememberLazyListState()
    // Watches the same listState that the LazyColumn below uses, and sends LoadMore when the
    // effect decides the end is near, 3 items before it.
    PagedLazyListLoadMoreEffect(
        listState = listState,
        onLoadMore = { viewModel.onEvent(FeedbackRecordsUiEvent.LoadMore) },
        threshold = 3,
    )
    // Keyed on Unit, so Enter is sent once when the screen enters composition and not on each
    // recomposition. It is sent again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { viewModel.onEvent(FeedbackRecordsUiEvent.Enter) }
    // The Scaffold is given zero content insets, so the top bar handles the status bar itself and
    // the content Box adds navigation bar padding.
    Scaffold(
        containerColor = FeedbackRecordsLayout.pageBackground,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = { FeedbackRecordsTopBar(title = stringResource(R.string.mine_feedback_records_title), onBack = onBack) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding).navigationBarsPadding().background(FeedbackRecordsLayout.pageBackground)) {
            // Branch order decides which view wins when several flags are set. Initial loading
            // hides an error, and an error hides the empty state. The list draws in every other
            // case, including while a further page is loading.
            when {
                state.isInitialLoading -> BilliardLoadingContent(backgroundColor = FeedbackRecordsLayout.pageBackground)
                state.initialError != null -> BilliardErrorContent(
                    error = state.initialError,
                    onRetry = { viewModel.onEvent(FeedbackRecordsUiEvent.RetryInitial) },
                    backgroundColor = FeedbackRecordsLayout.pageBackground,
                )
                state.isEmptySuccess -> BilliardEmptyContent(
                    message = stringResource(R.string.mine_feedback_records_empty),
                    backgroundColor = FeedbackRecordsLayout.pageBackground,
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(
                        horizontal = FeedbackRecordsLayout.screenHorizontalPadding,
                        vertical = FeedbackRecordsLayout.screenHorizontalPadding,
                    ),
                ) {
                    // Record ids are the item keys, so rows keep their place and state when pages
                    // are appended. Compose rejects two items with the same key, so ids must be
                    // unique across all loaded pages.
                    items(
                        items = state.items,
                        key = { it.id },
                        contentType = { "feedback_record" },
                    ) { item ->
                        FeedbackRecordItem(record = item, modifier = Modifier.padding(bottom = FeedbackRecordsLayout.cardSpacing))
                    }
                    // The footer always follows the last record and gets the paging flags plus
                    // whether any records exist. Its retry sends RetryLoadMore, which is a
                    // separate event from the full-screen RetryInitial.
                    item(key = "footer", contentType = "footer") {
                        PaginatedLazyColumnFooter(
                            isLoadingMore = state.isLoadingMore,
                            loadMoreError = state.loadMoreError,
                            isEndReached = state.isEndReached,
                            hasItems = state.items.isNotEmpty(),
                            onRetry = { viewModel.onEvent(FeedbackRecordsUiEvent.RetryLoadMore) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * The Column's surface color is drawn under the status-bar spacer too, so the bar's background
 * runs up behind the status bar.
 */
@Composable
private fun FeedbackRecordsTopBar(title: String, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().background(BilliardTheme.colors.surface), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Spacer(modifier = Modifier.statusBarsPadding())
        Box(modifier = Modifier.fillMaxWidth().height(FeedbackRecordsLayout.topBarContentHeight)) {
            // The 40dp clickable box is the touch target, and the 13 by 20dp icon sits at its
            // start. The Button role lets accessibility services announce it as a button.
            Box(
                modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp).size(40.dp).clickable(role = Role.Button, onClick = onBack),
                contentAlignment = Alignment.CenterStart,
            ) {
                BilliardBackIcon(modifier = Modifier.size(13.dp, 20.dp), tint = Color.Black)
            }
            // The title is centered on the whole bar width rather than on the space right of the
            // back button.
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = BilliardTheme.colors.monthTextColor,
                textAlign = TextAlign.Center,
                style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold).asSingleLine(),
            )
        }
    }
}

/**
 * Builds one card per record. Its reply section depends on both isReplied and replyContent.
 */
@Composable
private fun FeedbackRecordItem(
    record: FeedbackRecord,
    modifier: Modifier = Modifier,
) {
    val replyContent = record.replyContent
    // hasReply needs the flag and a non-null reply. The status label below looks only at
    // isReplied, so a record marked replied but with null replyContent reads as replied yet shows
    // the empty placeholder instead of FeedbackReplyBox.
    val hasReply = record.isReplied && replyContent != null
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = BilliardTheme.colors.surface,
        shape = RoundedCornerShape(FeedbackRecordsLayout.cardRadius),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(FeedbackRecordsLayout.cardPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The weight lets the type name take the row's spare width and ellipsize, which
                // keeps the status label at its full width on the right.
                Text(
                    text = record.typeName,
                    modifier = Modifier.weight(1f),
                    color = BilliardTheme.colors.monthTextColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = BilliardTheme.typography.subtitle700.asSingleLine(),
                )
                // Replied uses brandGreen and pending uses the orange palette color.
                Text(
                    text = if (record.isReplied) {
                        stringResource(R.string.mine_feedback_status_replied)
                    } else {
                        stringResource(R.string.mine_feedback_status_pending)
                    },
                    color = if (record.isReplied) FeedbackRecordsLayout.brandGreen else BilliardPalette.colorFF7A2F,
                    style = BilliardTheme.typography.body1.asSingleLine(),
                )
            }
            Spacer(Modifier.height(FeedbackRecordsLayout.blockSpacing))
            // Record text is capped at 3 lines, while reply text is capped at 4 in
            // FeedbackReplyBox.
            Text(
                text = record.content,
                color = BilliardTheme.colors.monthTextColor,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                style = BilliardTheme.typography.body1,
            )
            Spacer(Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
            Text(record.createTime, color = BilliardPalette.gray999, maxLines = 1, style = BilliardTheme.typography.caption.asSingleLine())
            Spacer(Modifier.height(BilliardTheme.dimens.spacingMedium))
            if (hasReply) {
                // replyTime may still be null here. orEmpty turns it into an empty string, which
                // FeedbackReplyBox treats as blank and hides.
                FeedbackReplyBox(content = replyContent.orEmpty(), time = record.replyTime.orEmpty())
            } else {
                // The placeholder has no content and no height modifier, so only its empty content
                // sets its height.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = BilliardPalette.colorFFF0E7,
                    shape = RoundedCornerShape(FeedbackRecordsLayout.innerRadius),
                ) {}
            }
        }
    }
}

/**
 * Draws the reply panel with a fixed label, up to 4 lines of reply text and an optional time.
 */
@Composable
private fun FeedbackReplyBox(
    content: String,
    time: String,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = FeedbackRecordsLayout.replyBackground,
        shape = RoundedCornerShape(FeedbackRecordsLayout.innerRadius),
    ) {
        Column(
            modifier = Modifier.padding(FeedbackRecordsLayout.replyPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.mine_feedback_service_reply_colon),
                color = BilliardTheme.colors.monthTextColor,
                maxLines = 1,
                style = BilliardTheme.typography.body1.asSingleLine(),
            )
            // The gap between the label and the reply text uses timeTopSpacing.
            Spacer(Modifier.height(FeedbackRecordsLayout.timeTopSpacing))
            Text(
                text = content,
                color = BilliardPalette.gray666,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
                style = BilliardTheme.typography.body1,
            )
            // Blank times, including the empty string from a null replyTime, skip both the spacer
            // and the text, so no gap is left under the reply.
            if (time.isNotBlank()) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = time,
                    color = BilliardPalette.gray999,
                    maxLines = 1,
                    style = BilliardTheme.typography.caption.asSingleLine(),
                )
            }
        }
    }
}
