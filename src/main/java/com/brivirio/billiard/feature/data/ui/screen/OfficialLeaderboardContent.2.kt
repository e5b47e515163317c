package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.featureguide.guideHoleInWindow
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.ui.vm.DataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.DataUiState

// Pull-to-refresh body of the season ranking: the filter bar with its group
// popup on top, and the ranking page filling the remaining height.
@Composable
private fun BoxScope.SeasonRankingPullToRefreshBody(
    type: SeasonRankingType,
    state: DataUiState,
    onEvent: (DataUiEvent) -> Unit,
    onFilterBarPositioned: (Rect) -> Unit,
    pagedState: PagedListUiState<OfficialSeasonRankingItemUi>,
    searchRevealState: DataSearchRevealState,
    onOpenPlayer: (OfficialSeasonRankingItemUi) -> Unit,
    onOpenDetail: (OfficialSeasonRankingItemUi) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // Background comes after the padding, so it fills only the bar and not the margin.
            // onGloballyPositioned is applied last, so the reported window rect is the bar itself,
            // which the feature guide uses as its highlight hole.
            PlayerRankingFilterBar(
                type,
                state.groupMenuExpanded,
                state.groupListFor(type),
                state.selectedGroupIdFor(type),
                { rankingType, groupId -> onEvent(DataUiEvent.SelectRankingType(rankingType, groupId)) },
                Modifier
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                    .padding(top = BilliardTheme.dimens.spacingLarge)
                    .background(BilliardTheme.colors.background)
                    .fillMaxWidth()
                    .onGloballyPositioned { onFilterBarPositioned(guideHoleInWindow(it)) },
            )
            if (state.groupMenuExpanded) {
                // IntOffset is in pixels, so the dp sum is converted here. It repeats the bar's
                // top padding plus its height plus the gap. For example, 16dp + 40dp + 4dp at
                // density 2.0 gives 120 px.
                val density = LocalDensity.current
                // The menu opens just below the filter bar.
                val menuOffsetY = with(density) {
                    (BilliardTheme.dimens.spacingLarge + PlayerRankingFilterLayout.barHeight + PlayerRankingFilterLayout.MenuGap).roundToPx()
                }
                // Being focusable lets outside taps and back presses reach onDismissRequest. That
                // path closes the menu through an event rather than local state.
                Popup(
                    alignment = Alignment.TopStart,
                    offset = IntOffset(0, menuOffsetY),
                    onDismissRequest = { onEvent(DataUiEvent.GroupMenuExpandedChange(false)) },
                    properties = PopupProperties(focusable = true),
                ) {
                    PlayerRankingGroupMenu(
                        state.groupListFor(type),
                        state.selectedGroupIdFor(type),
                        { onEvent(DataUiEvent.SelectGroup(it)) },
                        { onEvent(DataUiEvent.RetryLoadGroups(type)) },
                        Modifier
                            .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                            .fillMaxWidth(),
                    )
                }
            }
        }
        // weight(1f) gives the ranking page all the height left under the filter bar.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(top = BilliardTheme.dimens.spacingLarge),
        ) {
            // The nested scroll connection lets scrolling the list drive the search reveal.
            SeasonRankingPage(
                type,
                state.selectedSeason,
                pagedState,
                onEvent,
                searchRevealState.nestedScrollConnection,
                onOpenPlayer,
                onOpenDetail,
                Modifier.fillMaxSize(),
            )
        }
    }
}
