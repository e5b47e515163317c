package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.DataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

@Composable
private fun SeasonRankingPage(
    type: com.brivirio.billiard.core.data.repository.SeasonRankingType,
    selectedSeason: Int,
    state: PagedListUiState<SeasonRankingUiItem>,
    onEvent: (DataUiEvent) -> Unit,
    searchNestedScroll: NestedScrollConnection,
    onScoreHeaderHole: (androidx.compose.ui.geometry.Rect?) -> Unit,
    onFirstPlayerHole: (androidx.compose.ui.geometry.Rect?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    // Season the list is currently scrolled for.
    var listSeason by rememberSaveable { mutableIntStateOf(selectedSeason) }
    PagedLazyListLoadMoreEffect(
        listState = listState,
        onLoadMore = { onEvent(DataUiEvent.LoadMoreSeasonRanking(type)) },
    )
    // Scroll back to the top when another season is selected.
    LaunchedEffect(selectedSeason) {
        // listSeason is saveable, so after recreation with the same season the effect relaunches
        // but keeps the restored scroll position; on first composition the values match and
        // nothing scrolls.
        if (listSeason != selectedSeason) {
            listState.scrollToItem(0)
            listSeason = selectedSeason
        }
    }
    val pageShape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
    // Padding comes before clip so the margin stays outside the rounded shape, and clip comes
    // before background so the fill follows the corners.
    Column(
        modifier = modifier
            .padding(horizontal = BilliardTheme.dimens.spacingLarge)
            .fillMaxSize()
            .clip(pageShape)
            .background(BilliardTheme.colors.surface),
    ) {
        SeasonRankingHeader(type, onScoreHeaderHole)
        // Initial loading wins over an initial error, which wins over the empty state; the list
        // shows otherwise, including while more pages load.
        when {
            state.isInitialLoading -> BilliardLoadingContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                containerColor = BilliardTheme.colors.surface,
            )

            state.initialError != null -> BilliardErrorContent(
                error = state.initialError,
                onRetry = { onEvent(DataUiEvent.LoadSeasonRankingInitial(type)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            )

            state.isEmptySuccess -> BilliardEmptyContent(
                message = stringResource(R.string.data_season_ranking_empty),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            )

            else -> {
                // Only the list forwards nested scroll to searchNestedScroll, so the loading,
                // error and empty states never drive it.
                LazyColumn(
                    modifier = Modifier
                        .nestedScroll(searchNestedScroll)
                        .fillMaxWidth()
                        .weight(1f)
                        .background(BilliardTheme.colors.surface),
                    state = listState,
                ) {
                    items(
                        items = state.items,
                        key = { item -> "${item.ranking.playerId}_${item.ranking.rank}" },
                        contentType = { type.name },
                    ) { item ->
                        val index = state.items.indexOf(item)
                        // Only the first row reports its bounds to onFirstPlayerHole; all other
                        // rows get null.
                        SeasonRankingItem(
                            item = item.copy(medalId = LeaderboardMedalAssets.medalId(item, index + 1)),
                            type = type,
                            onPlayerClick = { id ->
                                onEvent(DataUiEvent.OpenOfficialPlayer(id))
                            },
                            onFirstPlayerHole = if (index == 0) onFirstPlayerHole else null,
                        )
                    }
                    // The footer key carries the type name so it stays apart from the
                    // playerId_rank row keys.
                    item(key = "${type.name}_paging_footer") {
                        PaginatedLazyColumnFooter(
                            isLoadingMore = state.isLoadingMore,
                            loadMoreError = state.loadMoreError,
                            isEndReached = state.isEndReached,
                            hasItems = state.items.isNotEmpty(),
                            onRetry = { onEvent(DataUiEvent.LoadMoreSeasonRanking(type)) },
                        )
                    }
                }
            }
        }
    }
}
