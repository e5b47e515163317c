/*
 * Renders a tournament's player ranking as a paged list, driven entirely by a PagedListUiState
 * that the caller owns and updates through the refresh, load-more and retry callbacks.
 * PlayerRankingsTab picks one of four screens from that state, and only the list screen offers
 * pull-to-refresh and is watched for load-more. PlayerRankingHeader and PlayerRankingRow share the
 * same column widths and horizontal padding, so the header labels sit over the row values.
 * RankingHeaderCell styles each header label.
 */
package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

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
import com.brivirio.billiard.feature.data.ui.vm.TournamentPlayerRankingUiModel

import java.text.NumberFormat
import java.util.Locale

/**
 * Both opt-ins are needed: stickyHeader is experimental in Foundation and PullToRefreshBox in
 * Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun PlayerRankingsTab(
    state: PagedListUiState<TournamentPlayerRankingUiModel>,
    onPlayerClick: (String) -> Unit = {},
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onRetryInitial: () -> Unit,
    onRetryLoadMore: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The list state is remembered outside the when, so the same instance is shared by the
    // load-more effect and the LazyColumn.
    val listState = rememberLazyListState()
    // The effect gets the list state, the load-more callback, this tab's request key and a
    // threshold, which is passed positionally as the fourth argument.
    PagedLazyListLoadMoreEffect(
        listState = listState,
        onLoadMore = onLoadMore,
        requestKey = PLAYER_RANKING_REQUEST_KEY,
        PlayerRankingLayout.LoadMoreThreshold
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.background)
    ) {
        // Branch order sets priority: a pending initial load hides any initial error, and an error
        // hides the empty message, so only one full-screen state shows at a time.
        when {
            state.isInitialLoading -> BilliardLoadingContent()
            // The error content gets the initial-error value and the initial retry, not the
            // load-more retry, which belongs to the footer.
            state.initialError != null -> BilliardErrorContent(
                state.initialError,
                onRetryInitial
            )

            // An empty success shows a message in place of the list, so that screen has no
            // pull-to-refresh.
            state.isEmptySuccess -> BilliardEmptyContent(stringResource(R.string.data_tournament_player_rankings_empty))
            else -> {
                // Refresh is offered only once a list is on screen, and state.isRefreshing drives
                // the indicator.
                PullToRefreshBox(
                    isRefreshing = state.isRefreshing,
                    onRefresh = onRefresh,
                    modifier = Modifier.fillMaxSize()
                ) {
                    // The top padding sits outside the content padding, so it stays fixed while
                    // the list scrolls beneath it.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = PlayerRankingLayout.listHorizontalInset)
                            .testTag("tournament_player_ranking_list"),
                        state = listState,
                        contentPadding = PaddingValues(
                            horizontal = PlayerRankingLayout.listHorizontalInset,
                            vertical = PlayerRankingLayout.listVerticalInset
                        )
                    ) {
                        // The header stays pinned at the top while the rows scroll under it.
                        stickyHeader(key = "player_ranking_header", contentType = "player_ranking_header") {
                            PlayerRankingHeader()
                        }

                        // Rows are keyed by player.id, so ids must be unique within state.items,
                        // because Compose rejects duplicate lazy keys. Index 0 gets zebra = true
                        // (background colour), index 1 gets surface, and so on alternately. The
                        // click passes playerId, not the row key.
                        itemsIndexed(
                            items = state.items,
                            key = { _, player -> player.id },
                            contentType = { _, _ -> "player_ranking_row" }
                        ) { index, player ->
                            PlayerRankingRow(
                                model = player,
                                zebra = index % 2 == 0,
                                onClick = { onPlayerClick(player.playerId) }
                            )
                        }

                        // The footer is always the last item, even when there are no rows. It gets
                        // hasItems so it can tell an empty list apart from one that has reached
                        // its end.
                        item(key = "player_ranking_footer", contentType = "footer") {
                            PaginatedLazyColumnFooter(
                                isLoadingMore = state.isLoadingMore,
                                loadMoreError = state.loadMoreError,
                                isEndReached = state.isEndReached,
                                hasItems = state.items.isNotEmpty(),
                                onRetry = onRetryLoadMore
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the pinned header row with the same four columns as PlayerRankingRow.
 */
@Composable
private fun PlayerRankingHeader() {
    // Clip runs before background, so the colour fills only the rounded top corners. Padding comes
    // after it, so the colour also spans the padded edges, as it does in each row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(PlayerRankingLayout.headerHeight)
            .clip(
                RoundedCornerShape(
                    topStart = PlayerRankingLayout.headerCorner,
                    topEnd = PlayerRankingLayout.headerCorner
                )
            )
            .background(BilliardTheme.colors.surface)
            .padding(horizontal = PlayerRankingLayout.rowHorizontalPadding)
            .testTag("tournament_player_ranking_header"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The rank column uses rankWidth, the same as the row's rank slot.
        RankingHeaderCell(
            text = stringResource(R.string.data_rank),
            modifier = Modifier
                .width(PlayerRankingLayout.rankWidth)
                .testTag("tournament_player_ranking_header_rank")
        )
        // Weight 1 gives the player column whatever width the three fixed columns leave, the same
        // as the row's name area.
        RankingHeaderCell(
            text = stringResource(R.string.data_player),
            modifier = Modifier
                .weight(1f)
                .testTag("tournament_player_ranking_header_player")
        )
        RankingHeaderCell(
            text = stringResource(R.string.data_points),
            modifier = Modifier
                .width(PlayerRankingLayout.pointsWidth)
                .testTag("tournament_player_ranking_header_points")
        )
        RankingHeaderCell(
            text = stringResource(R.string.data_tournament_prize),
            modifier = Modifier
                .width(PlayerRankingLayout.prizeWidth)
                .testTag("tournament_player_ranking_header_prize")
        )
    }
}

/**
 * Draws a single header label in secondary text colour with normal weight.
 */
@Composable
private fun RankingHeaderCell(
    text: String,
    modifier: Modifier = Modifier
) {
    // Labels are clipped rather than ellipsized, so a translated label longer than its fixed
    // column is cut off at the edge.
    Text(
        text = text,
        modifier = modifier,
        color = BilliardTheme.colors.secondaryText,
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Clip,
        maxLines = 1,
        style = BilliardTheme.typography.caption.asSingleLine().copy(
            fontWeight = FontWeight.Normal
        )
    )
}

/**
 * Draws one ranking row: a medal or rank number, an avatar with a name, the score, and the prize
 * formatted with grouping digits.
 */
@Composable
private fun PlayerRankingRow(
    model: TournamentPlayerRankingUiModel,
    zebra: Boolean,
    onClick: () -> Unit
) {
    // Locale.US keeps the grouping separator a comma whatever the device locale is. remember
    // reuses one formatter for as long as this row stays in composition.
    val numberFormat = remember { NumberFormat.getIntegerInstance(Locale.US) }
    // A null prize shows as "0". For example, 1500000 is formatted as "1,500,000".
    val prize = numberFormat.format(model.prizeAmount ?: 0)

    // Background is applied before clickable and clickable before padding, so both the colour and
    // the touch area fill the whole row, padding included.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(PlayerRankingLayout.rowHeight)
            .background(if (zebra) BilliardTheme.colors.background else BilliardTheme.colors.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = PlayerRankingLayout.rowHorizontalPadding)
            .testTag("tournament_player_ranking_row"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.width(PlayerRankingLayout.rankWidth),
            contentAlignment = Alignment.CenterStart
        ) {
            // Ranks 1 to 3 get a medal icon. Any other value, including 0 or a negative rank, is
            // shown as plain text.
            if (model.rank in 1..3) {
                BilliardMedalIcon(rank = model.rank)
            } else {
                // The number sits in a box of medalSlotSize, so it centres where a medal would,
                // e.g. rank 4 lines up under the medal for rank 3.
                Box(
                    modifier = Modifier.size(PlayerRankingLayout.medalSlotSize),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = model.rank.toString(),
                        modifier = Modifier.testTag("tournament_player_ranking_rank_${model.id}"),
                        color = BilliardPalette.gray666,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        style = BilliardTheme.typography.body1.asSingleLine().copy(
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }
        }

        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(PlayerRankingLayout.avatarNameGap)
        ) {
            // The avatar gets the raw name even when the text beside it shows the "-" placeholder.
            TournamentPlayerAvatar(
                name = model.playerName,
                avatarUrl = model.avatarUrl,
                size = PlayerRankingLayout.avatarSize,
                modifier = Modifier.testTag("tournament_player_ranking_avatar_${model.id}")
            )
            // A blank name such as "" or "   " shows as "-". A long name ends in an ellipsis,
            // because this Text takes the space the avatar leaves.
            Text(
                text = model.playerName.ifBlank { "-" },
                modifier = Modifier
                    .weight(1f)
                    .testTag("tournament_player_ranking_name_${model.id}"),
                color = BilliardTheme.colors.monthTextColor,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = BilliardTheme.typography.caption.asSingleLine().copy(
                    fontWeight = FontWeight.Normal
                )
            )
        }

        // The score is shown with toString, with no grouping, unlike the prize.
        Text(
            text = model.score.toString(),
            modifier = Modifier
                .width(PlayerRankingLayout.pointsWidth)
                .testTag("tournament_player_ranking_points_${model.id}"),
            color = BilliardTheme.colors.monthTextColor,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = BilliardTheme.typography.body1.asSingleLine().copy(
                fontWeight = FontWeight.Bold
            )
        )
        // The prize column shows the string formatted above, at prizeWidth to match the header's
        // prize label.
        Text(
            text = prize,
            modifier = Modifier
                .width(PlayerRankingLayout.prizeWidth)
                .testTag("tournament_player_ranking_prize_${model.id}"),
            color = BilliardTheme.colors.monthTextColor,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = BilliardTheme.typography.body1.asSingleLine().copy(
                fontWeight = FontWeight.Bold
            )
        )
    }
}

/**
 * This key is passed as requestKey to the load-more effect for this tab's list.
 */
private const val PLAYER_RANKING_REQUEST_KEY = "tournament_player_rankings"
