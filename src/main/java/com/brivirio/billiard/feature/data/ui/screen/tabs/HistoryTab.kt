/*
 * Renders a paged, pull-to-refresh list of past tournament events. Each event is a card with a
 * title, a five-star level and a ranked list of players. HistoryTab picks one of four views from
 * the PagedListUiState in a fixed order. In the list view it builds a LazyColumn of an optional
 * series header, one HistoryEventCard per event and a footer for paging status. Each card turns
 * the event level string into stars through toRating and StaticFiveStarRating, and lays out
 * placements with HistoryRankingRow, which forwards player ids to onPlayerClick. The preview
 * functions at the end feed sample states into HistoryTab.
 */
package com.brivirio.billiard.feature.data.ui.screen.tabs

import com.brivirio.billiard.core.common.AppError
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardMedalIcon
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.TournamentHistoryEventUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentHistoryPlacementUiModel

/**
 * Passed to PagedLazyListLoadMoreEffect together with the list state, the load-more callback and
 * the threshold; a constant keeps the value identical on every recomposition.
 */
private const val HISTORY_REQUEST_KEY = "tournament_history"

/**
 * Stateless entry point: data comes in only through state and user actions leave through the
 * callbacks, so the caller owns loading, refreshing and retries. onPlayerClick defaults to a
 * no-op, so rows that have a player id stay clickable but do nothing.
 */
@Composable
fun HistoryTab(
    state: PagedListUiState<TournamentHistoryEventUiModel>,
    onPlayerClick: (String) -> Unit = {},
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onRetryInitial: () -> Unit,
    onRetryLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered at the top so the scroll position survives recomposition; the same state object
    // is handed both to the load-more effect and to the LazyColumn, so the effect observes the
    // list the user actually scrolls.
    val listState = rememberLazyListState()
    PagedLazyListLoadMoreEffect(
        listState,
        onLoadMore,
        HISTORY_REQUEST_KEY,
        HistoryLayout.LoadMoreThreshold,
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // Branches are tried top to bottom. An initial load wins over an initial error, and an
        // error wins over the empty state. The pull-to-refresh list is shown only when none of
        // them applies.
        when {
            state.isInitialLoading -> BilliardLoadingContent()

            state.initialError != null -> BilliardErrorContent(
                error = state.initialError,
                onRetry = onRetryInitial,
            )

            state.isEmptySuccess -> BilliardEmptyContent(
                message = stringResource(R.string.data_tournament_history_empty),
            )

            else -> PullToRefreshBox(
                isRefreshing = state.isRefreshing,
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = BilliardTheme.dimens.spacingMedium),
                ) {
                    // The header name comes from the first item only, so one page is treated as
                    // one series. A null or blank name, or an empty list, leaves the header out
                    // entirely.
                    val seriesName = state.items.firstOrNull()?.seriesName.orEmpty()
                    if (seriesName.isNotBlank()) {
                        // A fixed string key keeps the header's identity stable while pages are
                        // appended below it.
                        item(
                            key = "history_series_header",
                            contentType = "series_header",
                        ) {
                            HistorySeriesHeader(seriesName = seriesName)
                        }
                    }

                    for (event in state.items) {
                        // Keys derive from event.id, so ids must be unique within items, because
                        // LazyColumn rejects duplicate keys at runtime. Stable keys also let each
                        // card keep its state when a refresh reorders events.
                        item(
                            key = "history_card_${event.id}",
                            contentType = "history_card",
                        ) {
                            HistoryEventCard(
                                event = event,
                                onPlayerClick = onPlayerClick,
                            )
                        }
                    }

                    // The footer is always added after every card, so paging progress, load-more
                    // errors and the end marker sit below the list. hasItems lets the footer tell
                    // an empty list from a filled one.
                    item(
                        key = "history_footer",
                        contentType = "footer",
                    ) {
                        PaginatedLazyColumnFooter(
                            isLoadingMore = state.isLoadingMore,
                            loadMoreError = state.loadMoreError,
                            isEndReached = state.isEndReached,
                            hasItems = state.items.isNotEmpty(),
                            onRetry = onRetryLoadMore,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Uses a single line in a fixed palette color; a long series name is cut with an ellipsis instead
 * of wrapping.
 */
@Composable
private fun HistorySeriesHeader(seriesName: String) {
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = HistoryLayout.seriesHorizontalInset,
                top = HistoryLayout.seriesTopPadding,
                end = HistoryLayout.seriesHorizontalInset,
                bottom = HistoryLayout.seriesBottomPadding,
            ),
        text = seriesName,
        style = BilliardTheme.typography.subtitle700.asSingleLine(),
        color = BilliardPalette.color12B978,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Draws one event as a rounded card: a header row with the title and stars, a full-width divider,
 * then one row per placement in list order.
 */
@Composable
private fun HistoryEventCard(
    event: TournamentHistoryEventUiModel,
    onPlayerClick: (String) -> Unit,
) {
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusLarge)
    // padding comes before clip and background, so the insets become space around the card and
    // only the inner area gets the rounded fill.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = HistoryLayout.cardHorizontalInset,
                vertical = HistoryLayout.cardVerticalGap,
            )
            .clip(shape)
            .background(BilliardTheme.colors.cardBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = HistoryLayout.cardContentInset,
                    top = HistoryLayout.cardHeaderVerticalPadding,
                    end = HistoryLayout.cardContentInset,
                    bottom = HistoryLayout.cardHeaderVerticalPadding,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title the space left after the stars. A long title is
            // ellipsized while the rating stays whole at the end of the row.
            Text(
                modifier = Modifier.weight(1f),
                text = event.title,
                style = BilliardTheme.typography.subtitle700.asSingleLine(),
                color = BilliardTheme.colors.primaryText,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.width(HistoryLayout.cardHeaderGap))
            // The level string becomes 0 to 5 filled stars through toRating and the clamp in
            // StaticFiveStarRating.
            StaticFiveStarRating(rating = event.eventLevel.toRating())
        }
        // Separates the header from the rows across the full card width, unlike the inset dividers
        // between rows.
        HorizontalDivider(
            thickness = HistoryLayout.dividerHeight,
            color = BilliardPalette.colorF1F1F1,
        )
        // A divider is drawn before every placement except the first, so none follows the last
        // row. An empty placements list leaves only the header and its divider.
        event.placements.forEachIndexed { index, placement ->
            if (index > 0) {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = HistoryLayout.cardContentInset),
                    thickness = HistoryLayout.dividerHeight,
                    color = BilliardPalette.colorF1F1F1,
                )
            }
            // The lambda captures this placement's id, so each row reports its own player.
            HistoryRankingRow(
                placement = placement,
                onClick = { onPlayerClick(placement.playerId) },
            )
        }
    }
}

/**
 * One placement line: a medal and label for ranks 1 to 3, a plain number otherwise, then the
 * avatar and name pushed to the row end.
 */
@Composable
private fun HistoryRankingRow(
    placement: TournamentHistoryPlacementUiModel,
    onClick: () -> Unit,
) {
    // The test tag lets UI tests find rows. clickable sits before padding, so the padded area is
    // part of the touch target. It is disabled when playerId is blank, which leaves those rows
    // inert.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("tournament_history_row")
            .clickable(
                enabled = placement.playerId.isNotBlank(),
                onClick = onClick,
            )
            .padding(
                horizontal = HistoryLayout.cardContentInset,
                vertical = 16.dp,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Any rank outside 1..3, including 0 or negative values, takes the else branch and prints
        // the number; for example, rank 4 shows "4".
        if (placement.rank in 1..3) {
            val rankColor = when (placement.rank) {
                1 -> Color(0xFFD7B446)
                2 -> Color(0xFF9D9D9D)
                3 -> Color(0xFF975F3F)
                else -> Color(0xFF000000)
            }
            BilliardMedalIcon(rank = placement.rank)
            Spacer(modifier = Modifier.width(HistoryLayout.rankLabelGap))
            Text(
                text = rankLabel(placement.rank),
                color = rankColor,
                style = BilliardTheme.typography.body1.asSingleLine(),
                maxLines = 1,
            )
        } else {
            // A fixed width with centered text keeps one-, two- and three-digit ranks aligned
            // across rows.
            Text(
                modifier = Modifier.width(HistoryLayout.rankNumberWidth),
                text = placement.rank.toString(),
                color = BilliardTheme.colors.primaryText,
                style = BilliardTheme.typography.body1
                    .copy(fontWeight = FontWeight.Medium)
                    .asSingleLine(),
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
        // The weighted spacer absorbs the free width, pushing the avatar and name to the end of
        // the row.
        Spacer(modifier = Modifier.weight(1f))
        TournamentPlayerAvatar(
            name = placement.playerName,
            avatarUrl = placement.avatarUrl,
            size = HistoryLayout.avatarSize,
        )
        Spacer(modifier = Modifier.width(HistoryLayout.avatarNameGap))
        // widthIn caps the name so a long name is ellipsized rather than squeezing the rank area.
        Text(
            modifier = Modifier.widthIn(max = HistoryLayout.playerNameMaxWidth),
            text = placement.playerName,
            color = BilliardTheme.colors.monthTextColor,
            style = BilliardTheme.typography.body1
                .asSingleLine()
                .copy(fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Always draws five icons: the first filledCount use fullStarRes and the rest use emptyStarRes.
 * Callers can override the size, spacing and resources.
 */
@Composable
fun StaticFiveStarRating(
    rating: Int,
    modifier: Modifier = Modifier,
    starSize: Dp = 16.dp,
    space: Dp = 4.dp,
    fullStarRes: Int = R.drawable.ic_star_full,
    emptyStarRes: Int = R.drawable.ic_star_empty,
) {
    // Clamps out-of-range ratings. A rating of 7 gives five full stars, -2 gives five empty stars,
    // and 3 fills stars one to three and leaves four and five empty.
    val filledCount = rating.coerceIn(0, 5)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(space),
        verticalAlignment = Alignment.Top,
    ) {
        repeat(5) { index ->
            val starIndex = index + 1
            // tint Unspecified draws each drawable in its own colors instead of tinting it with
            // the content color. A null contentDescription gives the stars no accessibility text.
            Icon(
                painter = painterResource(
                    id = if (starIndex <= filledCount) fullStarRes else emptyStarRes,
                ),
                contentDescription = null,
                modifier = Modifier.size(starSize),
                tint = Color.Unspecified,
            )
        }
    }
}

/**
 * Ranks 1, 2 and 3 map to their own string resources; any other rank uses a format string with the
 * number as its argument.
 */
@Composable
private fun rankLabel(rank: Int): String {
    return when (rank) {
        1 -> stringResource(R.string.data_history_champion)
        2 -> stringResource(R.string.data_history_runner_up)
        3 -> stringResource(R.string.data_history_third_place)
        else -> stringResource(R.string.data_history_rank_format, rank)
    }
}

// Keeps only the digits of the event level, e.g. "L5" -> 5; 0 when there are none.
private fun String.toRating(): Int {
    // All digits are joined, not just the first run, so "L1-2" becomes 12, which the star row then
    // clamps to 5. A digit string too long for Int makes toIntOrNull return null, which yields 0.
    return filter(Char::isDigit)
        .toIntOrNull()
        ?: 0
}

/**
 * Builds sample events with a fixed year, city and series name, so every preview event shares one
 * series and the series header appears.
 */
private fun previewHistoryEvent(
    id: String,
    title: String,
    eventLevel: String,
    placements: List<TournamentHistoryPlacementUiModel>,
) = TournamentHistoryEventUiModel(
    id = id,
    year = 2025,
    eventName = title,
    eventLevel = eventLevel,
    city = "北京",
    seriesName = "中式台球国际职业联赛",
    placements = placements,
)

/**
 * The two events cover a prefixed level "L5" and a bare "3". The first event's four placements
 * show both the medal rows and a plain-number row.
 */
private fun previewHistoryState(): PagedListUiState<TournamentHistoryEventUiModel> =
    PagedListUiState(
        items = listOf(
            previewHistoryEvent(
                id = "e1",
                title = "2025 中国公开赛",
                eventLevel = "L5",
                placements = listOf(
                    TournamentHistoryPlacementUiModel(1, "p1", "丁俊晖"),
                    TournamentHistoryPlacementUiModel(2, "p2", "特鲁姆普"),
                    TournamentHistoryPlacementUiModel(3, "p3", "奥沙利文"),
                    TournamentHistoryPlacementUiModel(4, "p4", "塞尔比"),
                ),
            ),
            previewHistoryEvent(
                id = "e2",
                title = "2025 大师赛",
                eventLevel = "3",
                placements = listOf(
                    TournamentHistoryPlacementUiModel(1, "p5", "尼尔·罗伯逊"),
                    TournamentHistoryPlacementUiModel(2, "p6", "马克·威廉姆斯"),
                ),
            ),
        ),
    )

/**
 * Previews HistoryTab with the sample list, leaving onPlayerClick at its default.
 */
@Preview(name = "TournamentHistoryTab", showBackground = true, heightDp = 560)
@Composable
private fun PreviewHistoryTabContent() {
    BilliardTheme {
        HistoryTab(
            state = previewHistoryState(),
            onRefresh = {},
            onLoadMore = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
        )
    }
}

/**
 * Shows the loading branch, which takes precedence over the others in HistoryTab's when.
 */
@Preview(name = "TournamentHistoryTab Loading", showBackground = true, heightDp = 560)
@Composable
private fun PreviewHistoryTabLoading() {
    BilliardTheme {
        HistoryTab(
            state = PagedListUiState(isInitialLoading = true),
            onRefresh = {},
            onLoadMore = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
        )
    }
}

/**
 * Passes a default PagedListUiState, so that state's own flags decide which branch of HistoryTab
 * renders.
 */
@Preview(name = "TournamentHistoryTab Empty", showBackground = true, heightDp = 560)
@Composable
private fun PreviewHistoryTabEmpty() {
    BilliardTheme {
        HistoryTab(
            state = PagedListUiState(),
            onRefresh = {},
            onLoadMore = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
        )
    }
}

/**
 * Supplies an initial error, so the error view with its retry action appears.
 */
@Preview(name = "TournamentHistoryTab Error", showBackground = true, heightDp = 560)
@Composable
private fun PreviewHistoryTabError() {
    BilliardTheme {
        HistoryTab(
            state = PagedListUiState(initialError = AppError.Biz("加载失败")),
            onRefresh = {},
            onLoadMore = {},
            onRetryInitial = {},
            onRetryLoadMore = {},
        )
    }
}
