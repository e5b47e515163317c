/*
 * Renders a player's dynamics tab as one pull-to-refresh lazy list with three parts: a thin
 * separator, a current-match section, then a paged news feed. All state and callbacks come in from
 * the caller, and nothing is stored here except list scroll state and two exposure trackers.
 * Refresh, load-more, retries, clicks and exposure events go back up through the callbacks. In
 * both sections the order of the `when` branches decides which single state is shown. The
 * live-match card and each news row carry exposure tracking, keyed by match id and news id.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import androidx.compose.material3.HorizontalDivider
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.analytics.rememberExposureTracker
import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.core.ui.component.BilliardLiveBadge2
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.formatPlayerStrengthScore
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.ui.vm.PlayerNewsUi

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerDynamicsContent(
    currentPlayerId: String,
    currentMatch: MatchSummary?,
    currentMatchLoading: Boolean,
    currentMatchError: AppError?,
    newsPage: PagedListUiState<PlayerNewsUi>,
    nestedScrollConnection: NestedScrollConnection? = null,
    listScrollEnabled: Boolean = true,
    onRefresh: () -> Unit,
    onRetryCurrentMatch: () -> Unit,
    onLoadMore: () -> Unit,
    onRetryInitial: () -> Unit,
    onRetryLoadMore: () -> Unit,
    onMatchClick: () -> Unit,
    onLiveClick: () -> Unit,
    onPlayerClick: (String) -> Unit,
    onNewsClick: (String, Int) -> Unit,
    onNewsExposed: (String, Int) -> Unit = { _, _ -> },
    onCurrentMatchExposed: (Int) -> Unit = {},
) {
    // One list state is shared by the LazyColumn and the load-more effect, so the effect reads the
    // same scroll position the user sees.
    val listState = rememberLazyListState()
    // Two trackers are kept apart: news exposure passes both the item key and index on, while
    // current-match exposure drops the key and reports only the index.
    val newsExposureTracker =
        rememberExposureTracker { key, index -> onNewsExposed(key, index) }
    val currentMatchExposureTracker =
        rememberExposureTracker { _, index -> onCurrentMatchExposed(index) }
    // This takes the current pageNum along with the list state and the load-more callback. It is
    // composed before the list, inside the same function.
    PagedLazyListLoadMoreEffect(listState, onLoadMore, newsPage.pageNum)
    PullToRefreshBox(
        isRefreshing = newsPage.isRefreshing,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize()
    ) {
    // The nested-scroll modifier is added only when a connection is given; otherwise `Modifier`
    // adds nothing. `listScrollEnabled` lets the caller stop user scrolling without removing the
    // list.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .then(
                nestedScrollConnection?.let { connection ->
                    Modifier.nestedScroll(connection)
                } ?: Modifier
            ),
        state = listState,
        userScrollEnabled = listScrollEnabled,
    ) {
        // The separator is always the first item, whatever the match and news states are.
        item(key = "player_dynamics_separator", contentType = "separator") {
            PlayerDynamicsPreSectionSeparator()
        }
        when {
            // The skeleton shows only while nothing is held yet. If a match is already present
            // during a reload, the later branches decide instead. For example, loading = true with
            // a live match shows the card, not the skeleton.
            currentMatchLoading && currentMatch == null -> {
                item(key = "player_current_match_loading", contentType = "current_match_loading") {
                    PlayerLiveMatchSkeleton()
                }
            }

            // A held match that is not Live falls through to the error check. With no error, the
            // match section is empty apart from the separator.
            currentMatch != null && currentMatch.status == MatchStatus.Live -> {
                // The key includes the match id, so a different live match gets a new item
                // identity instead of reusing the old card's state.
                item(
                    key = "player_current_match_${currentMatch.id}",
                    contentType = "current_match",
                ) {
                    // `currentPlayerId` and `onPlayerClick` are passed in, but this card function
                    // does not use them.
                    PlayerLiveMatchCard(
                        match = currentMatch,
                        onClick = onMatchClick.takeIf { currentMatch.id.isNotBlank() },
                        onLiveClick = onLiveClick.takeIf { currentMatch.id.isNotBlank() },
                        currentPlayerId = currentPlayerId,
                        onPlayerClick = onPlayerClick,
                        modifier = Modifier.trackUmengExposure(
                            key = currentMatch.id,
                            tracker = currentMatchExposureTracker,
                        ),
                    )
                }
            }

            // This is reached only when no skeleton and no live card apply, so a live match hides
            // any current-match error.
            currentMatchError != null -> {
                item(key = "player_current_match_error", contentType = "current_match_error") {
                    CurrentMatchInlineError(onRetry = onRetryCurrentMatch)
                }
            }
        }
        // This repeats the skeleton and live-card conditions but not the error one. The divider
        // therefore appears under a skeleton or live card, never under the inline error row.
        if (currentMatch?.status == MatchStatus.Live || (currentMatchLoading && currentMatch == null)) {
            item(
                key = "player_dynamics_match_news_divider",
                contentType = "match_news_divider",
            ) {
                PlayerDynamicsSectionDivider()
            }
        }
        when {
            // Three fixed placeholder rows stand in for the first page. Their index-based keys
            // stay stable between recompositions.
            newsPage.isInitialLoading -> items(
                count = 3,
                key = { index -> "player_news_skeleton_$index" },
                contentType = { "news_skeleton" },
            ) {
                PlayerNewsSkeleton()
            }

            // Initial loading takes priority, so an error from an earlier attempt stays hidden
            // while a new first load is running.
            newsPage.initialError != null -> item(
                key = "player_news_initial_error",
                contentType = "initial_error",
            ) {
                BilliardErrorContent(
                    error = newsPage.initialError,
                    onRetry = onRetryInitial,
                    modifier = Modifier.height(DynamicsLayout.stateHeight),
                )
            }

            // Both this branch and the next show the same empty message, each at the fixed state
            // height.
            newsPage.isEmptySuccess -> item(key = "player_news_empty", contentType = "empty") {
                BilliardEmptyContent(
                    message = stringResource(com.brivirio.billiard.feature.data.R.string.data_player_news_empty),
                    modifier = Modifier.height(DynamicsLayout.stateHeight),
                )
            }
            // This is reached when no page has been loaded yet and none of the loading, error or
            // empty states are set. It reuses the empty-message text.
            newsPage.pageNum < 1 -> item(
                key = "player_news_pending",
                contentType = "pending",
            ) {
                BilliardEmptyContent(
                    message = stringResource(com.brivirio.billiard.feature.data.R.string.data_player_news_empty),
                    modifier = Modifier.height(DynamicsLayout.stateHeight),
                )
            }

            else -> {
                // Rows are keyed by news id. Ids must be unique across the loaded pages, because
                // LazyColumn does not accept duplicate keys.
                items(
                    count = newsPage.items.size,
                    key = { index -> newsPage.items[index].id },
                    contentType = { "player_news" },
                ) { index ->
                    val item = newsPage.items[index]
                    // The Box exists only to carry the exposure modifier keyed by the item id, so
                    // the exposure reported is that of the whole row.
                    Box(
                        modifier = Modifier
                            .trackUmengExposure(
                                key = item.id,
                                tracker = newsExposureTracker,
                            ),
                    ) {
                        SearchArticleItem(
                            title = item.title,
                            coverImage = item.coverImage,
                            publishTime = item.publishTime,
                            contentType = item.contentType,
                            commentCount = item.commentCount,
                            readCount = item.readCount,
                            onClick = item.id.takeIf { it.isNotBlank() }
                                ?.let { id -> { onNewsClick(id, item.contentType) } },
                            coverImages = item.coverImages,
                        )
                    }
                }
                // The footer follows the rows in every non-state branch. `hasItems` lets it tell
                // an empty feed from an end reached after at least one row.
                item(key = "player_news_footer", contentType = "paging_footer") {
                    PaginatedLazyColumnFooter(
                        isLoadingMore = newsPage.isLoadingMore,
                        loadMoreError = newsPage.loadMoreError,
                        isEndReached = newsPage.isEndReached,
                        hasItems = newsPage.items.isNotEmpty(),
                        onRetry = onRetryLoadMore,
                    )
                }
            }
        }
    }
    }
}

/**
 * Draws a live match: a one-line centred title, then the left participant, a fixed-width centre
 * column and the right participant. The two participants share the remaining width equally through
 * weight(1f). The centre shows a VS image until both scores exist, then both scores joined by a
 * short bar. A live badge sits under the centre content. The card body and the badge can each be
 * clicked only when their callback is non-null. The outer vertical padding comes before the
 * clickable and background, so that strip is neither painted nor touchable. The horizontal and
 * top/bottom padding come after both, so they are inside the click area.
 */
@Composable
internal fun PlayerLiveMatchCard(
    match: MatchSummary,
    onClick: (() -> Unit)?,
    onLiveClick: (() -> Unit)?,
    currentPlayerId: String,
    onPlayerClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    match.status.shouldShowFetchingScore(match.fetchingScore)

    Column(
        modifier = modifier
            .padding(vertical = DynamicsLayout.cardVerticalPadding)
            .fillMaxWidth()
            .then(
                if (onClick == null) {
                    Modifier
                } else {
                    Modifier.clickable(
                        role = Role.Button,
                        onClick = onClick,
                    )
                },
            )
            .background(BilliardTheme.colors.surface)
            .padding(horizontal = BilliardTheme.dimens.spacingLarge)
            .padding(top = 6.dp, bottom = 6.dp),
    ) {
        // The title joins time and title with a middle dot, leaving out blank parts. For example,
        // time "19:30" and title "" give just "19:30".
        Text(
            text = buildMatchTitle(match),
            style = BilliardTheme.typography.body1.asSingleLine(),
            color = BilliardTheme.colors.onSurface,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(DynamicsLayout.titleToPlayersGap))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlayerLiveParticipant(
                name = match.leftPlayer,
                englishName = match.leftEnglishName,
                avatarUrl = match.leftAvatarUrl,
                strengthScore = match.leftStrengthScore,
                onNameClick = {
                },
                modifier = Modifier.weight(1f),
            )
            Column(
                modifier = Modifier.width(DynamicsLayout.scoreWidth),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // One missing score is enough to show the VS image. Scores are drawn only when
                // both are non-null, which is why the branch below can call toString on them
                // directly.
                if (match.leftScore == null || match.rightScore == null) {
                    // The height is fixed at 59 dp and the width follows from the ratio: 59 ×
                    // 0.73913044 ≈ 43.6 dp.
                    Image(
                        painter = painterResource(R.drawable.ic_head_vs),
                        contentDescription = "VS",
                        modifier = Modifier
                            .height(59.dp)
                            .aspectRatio(0.73913044f),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                    ) {
                        Text(
                            text = match.leftScore.toString(),
                            textAlign = TextAlign.End,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = BilliardTheme.typography.numberH1.copy(fontSize = 36.sp).asSingleLine(),
                            color = BilliardPalette.color12B978
                        )
                        // This 6 × 2 dp filled spacer is the dash between the two scores, drawn in
                        // the same colour as the numbers.
                        Spacer(modifier = Modifier
                            .width(6.dp)
                            .height(2.dp)
                            .background(BilliardPalette.color12B978))
                        Text(
                            text = match.rightScore.toString(),
                            textAlign = TextAlign.Start,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = BilliardTheme.typography.numberH1.copy(fontSize = 36.sp).asSingleLine(),
                            color = BilliardPalette.color12B978
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
                // The clickable is attached before the clip, so the touch area is the badge's
                // rectangular bounds. The pill shape comes from the clip and the rounded
                // background that follow.
                BilliardLiveBadge2(
                    contentDescription = stringResource(R.string.common_match_status_live_streaming),
                    modifier = Modifier
                        .then(
                            if (onLiveClick == null) Modifier else Modifier.clickable(
                                role = Role.Button,
                                onClick = onLiveClick,
                            ),
                        )
                        .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                        .background(
                            BilliardPalette.colorFF4D4F,
                            RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                        )
                        .padding(horizontal = 10.dp)
                        .height(DynamicsLayout.livePillHeight),
                )
            }
            PlayerLiveParticipant(
                name = match.rightPlayer,
                englishName = match.rightEnglishName,
                avatarUrl = match.rightAvatarUrl,
                strengthScore = match.rightStrengthScore,
                onNameClick = {
                },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Draws one side of the match as a centred column: a circular avatar, the name, the English name,
 * and an optional strength chip. The image loader is always composed. When the URL is blank, the
 * first character of the name is drawn over it as a fallback, and an empty name draws nothing. The
 * name becomes clickable only with a non-null handler. The chip and the spacer above it appear
 * only when a strength score is present.
 */
@Composable
private fun PlayerLiveParticipant(
    name: String,
    englishName: String,
    avatarUrl: String,
    strengthScore: Double?,
    onNameClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            modifier = Modifier
                .size(DynamicsLayout.playerAvatarSize)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .background(BilliardTheme.colors.commentMenuBackground),
            contentAlignment = Alignment.Center,
        ) {
            AsyncImage(
                model = avatarUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
            if (avatarUrl.isBlank()) {
                Text(
                    text = name.take(1),
                    style = BilliardTheme.typography.subtitle1
                        .copy(fontWeight = FontWeight.Medium)
                        .asSingleLine(),
                    color = BilliardTheme.colors.onSurface,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = name,
            style = BilliardTheme.typography.body1.asSingleLine(),
            color = Color.Black,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = if (onNameClick == null) {
                Modifier
            } else {
                Modifier.clickable(role = Role.Button, onClick = onNameClick)
            },
        )
        Text(
            text = englishName,
            style = BilliardTheme.typography.caption.asSingleLine(),
            color = BilliardPalette.gray999,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        strengthScore?.let { score ->
            Spacer(Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
            PlayerStrengthChip(score = score)
        }
    }
}

/**
 * A fixed 18 dp rounded label that shows the localized strength caption next to the score. The
 * score text comes from formatPlayerStrengthScore, in the accent green used for match scores.
 */
@Composable
private fun PlayerStrengthChip(score: Double) {
    Row(
        modifier = Modifier
            .height(18.dp)
            .background(
                color = BilliardPalette.background,
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusTiny),
            )
            .padding(horizontal = BilliardTheme.dimens.spacingExtraSmall4),
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.common_player_strength),
            style = BilliardTheme.typography.superLabelExtraSmall500.asSingleLine(),
            color = BilliardPalette.gray666,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = formatPlayerStrengthScore(score),
            style = BilliardTheme.typography.numberH1.copy(fontSize = 12.sp).asSingleLine(),
            color = BilliardPalette.color12B978,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * A fixed-height row centring a short error caption and a retry button. It uses the page's
 * horizontal padding, so it lines up with the other page content.
 */
@Composable
private fun CurrentMatchInlineError(onRetry: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(DynamicsLayout.inlineErrorHeight)
            .padding(horizontal = PlayerProfileLayout.pageHorizontalPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(com.brivirio.billiard.feature.data.R.string.data_player_current_match_error),
            style = BilliardTheme.typography.caption,
            color = BilliardTheme.colors.secondaryText,
        )
        TextButton(onClick = onRetry) {
            Text(stringResource(R.string.common_retry))
        }
    }
}

/**
 * A plain rounded block, as tall as the match card, shown while the current match is loading with
 * nothing held yet.
 */
@Composable
internal fun PlayerLiveMatchSkeleton() {
    Box(
        modifier = Modifier
            .padding(horizontal = PlayerProfileLayout.pageHorizontalPadding)
            .fillMaxWidth()
            .height(DynamicsLayout.matchCardHeight)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
            .background(BilliardTheme.colors.commentMenuBackground),
    )
}

/**
 * A news placeholder row: a weighted text-height block beside a box the size of a news cover. It
 * has no bottom padding, so rows stack using only their top spacing.
 */
@Composable
internal fun PlayerNewsSkeleton() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(DynamicsLayout.newsRowHeight)
            .padding(
                start = BilliardTheme.dimens.spacingLarge,
                top = BilliardTheme.dimens.spacingLarge,
                end = BilliardTheme.dimens.spacingLarge,
            ),
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingSmall),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusSmall))
                .background(BilliardTheme.colors.commentMenuBackground),
        )
        Box(
            modifier = Modifier
                .size(DynamicsLayout.newsImageWidth, DynamicsLayout.newsImageHeight)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
                .background(BilliardTheme.colors.commentMenuDivider),
        )
    }
}

private fun scoreText(match: MatchSummary, versusText: String): String {
    val left = match.leftScore?.toString().orEmpty()
    val right = match.rightScore?.toString().orEmpty()
    return if (left.isBlank() && right.isBlank()) versusText else "$left - $right"
}

/**
 * Blank parts are removed before joining, so no stray dot appears when only one part exists. Both
 * blank give an empty title.
 */
private fun buildMatchTitle(match: MatchSummary): String =
    listOf(match.time, match.title).filter { it.isNotBlank() }.joinToString("·")

/**
 * Three news items with pageNum 1 and no match, so the match section shows only the separator.
 * `isEndReached` is true, so the footer shows its end state.
 */
@Preview(name = "PlayerProfileDynamics - 正常态", showBackground = true)
@Composable
fun PlayerProfileDynamicsPreview() {
    BilliardTheme {
        PlayerDynamicsContent(
            currentPlayerId = "",
            currentMatch = null,
            currentMatchLoading = false,
            currentMatchError = null,
            newsPage = PagedListUiState(
                items = List(3) { index ->
                    PlayerNewsUi(
                        id = "preview_news_$index",
                        contentType = 2,
                        title = "Preview news ${index + 1}",
                        commentCount = if (index == 0) 39 else 0,
                        readCount = 10000 + index,
                        coverImage = "",
                        publishTime = RelativeTime.JustNow,
                    )
                },
                pageNum = 1,
                isRefreshing = false,
                isInitialLoading = false,
                isLoadingMore = false,
                isEndReached = true,
                initialError = null,
                loadMoreError = null,
            ),
            onRefresh = {},
            onRetryCurrentMatch = {},
            onLoadMore = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
            onMatchClick = {},
            onLiveClick = {},
            onPlayerClick = {},
            onNewsClick = { _, _ -> },
        )
    }
}

/**
 * Only initialError is set, and every other field keeps the PagedListUiState defaults. With no
 * match, only the separator and the news error state are drawn.
 */
@Preview(name = "PlayerProfileDynamics - 首屏错误", showBackground = true)
@Composable
fun PlayerProfileDynamicsPreviewWithError() {
    BilliardTheme {
        PlayerDynamicsContent(
            currentPlayerId = "",
            currentMatch = null,
            currentMatchLoading = false,
            currentMatchError = null,
            newsPage = PagedListUiState<PlayerNewsUi>(
                initialError = AppError.Unknown,
            ),
            onRefresh = {},
            onRetryCurrentMatch = {},
            onLoadMore = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
            onMatchClick = {},
            onLiveClick = {},
            onPlayerClick = {},
            onNewsClick = { _, _ -> },
        )
    }
}

/** 4 dp gap above the sections, painted in the page background colour. */
@Composable
private fun PlayerDynamicsPreSectionSeparator() {
    Spacer(Modifier.fillMaxWidth().height(4.dp).background(BilliardTheme.colors.background))
}

/** 4 dp full-width divider between the current match and the news list. */
@Composable
private fun PlayerDynamicsSectionDivider() {
    HorizontalDivider(modifier = Modifier.fillMaxWidth(), thickness = 4.dp, color = BilliardTheme.colors.divider)
}
