package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.component.BilliardPullToRefreshBox
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.DataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.DataUiState

/**
 * Shows the season ranking for the selected type. The three hole callbacks default to no-ops and
 * are only forwarded to the floating header, which reports the bounds of the type bar, the score
 * header and the first player row.
 */
@Composable
fun SeasonRankingContent(
    state: DataUiState,
    onEvent: (DataUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    onTypeBarHole: (Rect) -> Unit = {},
    onScoreHeaderHole: (Rect) -> Unit = {},
    onFirstPlayerHole: (Rect) -> Unit = {},
) {
    val rankingType = state.selectedRankingType
    val revealState = rememberDataSearchRevealState()
    val rankings = state.rankingsFor(rankingType)
    // Collapse the search bar whenever a refresh starts.
    LaunchedEffect(rankings.isRefreshing) {
        // Keyed on the flag, so this reruns only when it flips, and it hides the bar only on the
        // start of a refresh, never on its end.
        if (rankings.isRefreshing) revealState.hide()
    }

    Box(modifier = modifier.fillMaxSize().background(Color(0xFFF9F9F9))) {
        BilliardPullToRefreshBox(
            refreshing = rankings.isRefreshing,
            onRefresh = {
                revealState.hide()
                onEvent(DataUiEvent.RefreshRankings(rankingType))
            },
            modifier = Modifier.fillMaxSize(),
            header = {
                DataRevealSearchBar(
                    visible = revealState.visible,
                    placeholder = stringResource(R.string.data_pull_search_tournament_player_hint),
                    onClick = { onEvent(DataUiEvent.SearchClicked) },
                )
            },
        ) {
            // Branch order matters: the immortal-order list comes first and handles its own empty
            // text, so the placeholder only applies to the other types. Empty items with a null
            // emptyText still fall through to the paged list.
            when {
                // The bottom status text is passed only while loading more or after an error,
                // otherwise null.
                rankingType == SeasonRankingType.PLAYER_IMMORTAL_ORDER -> SeasonPlayerImmortalList(
                    rankings = rankings.items,
                    emptyText = rankings.emptyText,
                    players = state.players,
                    onRowClick = { onEvent(DataUiEvent.RankingPlayerClicked(it.playerId)) },
                    prioritizedPlayerId = null,
                    bottomStatusText = if (rankings.isLoadingMore || rankings.errorText != null) rankings.bottomStatusText else null,
                    onSearchClick = { onEvent(DataUiEvent.SearchClicked) },
                    searchHintRes = R.string.data_pull_search_tournament_player_hint,
                    modifier = Modifier.fillMaxSize(),
                )

                rankings.items.isEmpty() && rankings.emptyText != null -> PendingDataPlaceholder(
                    message = rankings.emptyText.orEmpty(),
                    modifier = Modifier.fillMaxSize(),
                )

                else -> DataPagedPlayerRankingList(
                    rankings = rankings.items,
                    isLoadingMore = rankings.isLoadingMore,
                    bottomStatusText = rankings.bottomStatusText,
                    onRowClick = { onEvent(DataUiEvent.RankingPlayerClicked(it)) },
                    onLoadMore = { onEvent(DataUiEvent.LoadMoreRankings) },
                    onEvent = onEvent,
                    scoreText = { ranking ->
                        when (rankingType) {
                            // Suffix depends on type, e.g. scoreText "1200" becomes "1200分" here;
                            // supreme points and unlisted types show the raw text.
                            SeasonRankingType.PLAYER_IMMORTAL_POINTS -> "${ranking.scoreText}分"
                            SeasonRankingType.PLAYER_SUPREME_POINTS -> ranking.scoreText
                            SeasonRankingType.PLAYER_POWER -> "${ranking.scoreText}战力"
                            SeasonRankingType.PLAYER_CHALLENGE_POINTS -> "${ranking.scoreText}分"
                            else -> ranking.scoreText
                        }
                    },
                    subtitle = { ranking ->
                        val suffix = when (rankingType) {
                            // The subtitle is "message · suffix"; challenge points and unlisted
                            // types use the bare date.
                            SeasonRankingType.PLAYER_IMMORTAL_POINTS -> "截止日期 ${ranking.endDateText}"
                            SeasonRankingType.PLAYER_SUPREME_POINTS -> "截止日期 ${ranking.endDateText}"
                            SeasonRankingType.PLAYER_POWER -> "更新时间 ${ranking.endDateText}"
                            SeasonRankingType.PLAYER_CHALLENGE_POINTS -> ranking.endDateText
                            else -> ranking.endDateText
                        }
                        "${ranking.message} · $suffix"
                    },
                    onBottomVisible = { onEvent(DataUiEvent.LoadMoreRankings) },
                    onRetry = { onEvent(DataUiEvent.LoadMoreRankings) },
                    searchRevealState = revealState,
                    onSearchClick = { onEvent(DataUiEvent.SearchClicked) },
                    searchHintRes = R.string.data_pull_search_tournament_player_hint,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // Drawn after the list in the same box so it sits on top. The entries list is
            // remembered so each recomposition passes the same list instance.
            DataRankingFloatingHeader(
                rankingTypes = remember { SeasonRankingType.entries.toList() },
                selectedRankingType = rankingType,
                onRankingTypeSelected = { onEvent(DataUiEvent.SelectRankingType(it)) },
                highlightQualifiedPlayers = false,
                modifier = Modifier.fillMaxSize(),
                onTypeBarHole = onTypeBarHole,
                onScoreHeaderHole = onScoreHeaderHole,
                onFirstPlayerHole = onFirstPlayerHole,
            )
        }
    }
}
