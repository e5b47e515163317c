package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import com.brivirio.billiard.core.analytics.ExposureTracker
import com.brivirio.billiard.core.data.repository.EventPlatform
import com.brivirio.billiard.core.media.FloatingMediaSession
import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.core.ui.component.BilliardMatchBattleGroupItem
import com.brivirio.billiard.core.ui.component.BilliardMatchDateHeader
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemVariant
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.ui.vm.MatchTab
import com.brivirio.billiard.feature.match.ui.vm.MatchUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchUiState

@Composable
private fun MatchTopBar(
    tab: MatchTab,
    platforms: List<EventPlatform>,
    selectedPlatformIndex: Int,
    isFilterVisible: Boolean,
    onTabSelected: (MatchTab) -> Unit,
    onFilterClick: () -> Unit,
    onPlatformSelected: (Int) -> Unit
) {
    // The top bar fills the width and draws the theme surface colour behind its content.
    Surface(
        color = BilliardTheme.colors.surface,
        modifier = Modifier.fillMaxWidth()
    ) {
        matchTopBarLambda0(
            onFilterClick,
            tab,
            onTabSelected,
            selectedPlatformIndex,
            isFilterVisible,
            platforms,
            onPlatformSelected
        )
    }
}

/**
 * Reading the value here subscribes whichever snapshot-observing caller invokes this, so that
 * caller runs again when the rect changes.
 */
private fun matchScreenContentLambda1(groupFocusRect: MutableState<Rect?>): Rect? = groupFocusRect.value

private fun matchScreenContentLambda7(laterListState: MutableState<Any?>): Any? = laterListState.value

private fun matchScreenContentLambda10(topToolbarOffsetPx: MutableIntState): Int = topToolbarOffsetPx.intValue

// Content of the pull-to-load-previous box: the paged list of date sections, battle groups and footer.
@Composable
private fun BoxScope.matchScreenContentLambda17_6(
    laterListState: LazyListState,
    onEvent: (MatchUiEvent) -> Unit,
    topContentPadding: Dp,
    state: MatchUiState,
    requestWithActiveSession: (() -> Unit) -> Unit,
    focusedGroupKey: String?,
    exposureTracker: ExposureTracker,
    matches: List<*>,
    groupFocusRect: MutableState<Rect?>,
    isPullingEarlier: Boolean,
    @Suppress("UNUSED_PARAMETER") pullFlag: Boolean,
) {
    // Loading more at the end is paused while pulling for earlier pages.
    PagedLazyListLoadMoreEffect(
        listState = laterListState,
        onLoadMore = { onEvent(MatchUiEvent.LoadLater) },
        enabled = !isPullingEarlier
    )
    // The top padding lets the first header and group start below the overlaid top area instead of
    // under it.
    LazyColumn(
        state = laterListState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = topContentPadding)
    ) {
        // LazyColumn keys must be unique across the whole list, so a group key repeated in two
        // sections would fail. Header keys take the "header:" prefix to keep them apart from group
        // keys.
        state.sections.forEach { section ->
            stickyHeader(
                key = "header:${section.dateKey}",
                contentType = "date_header"
            ) {
                BilliardMatchDateHeader(section.header)
            }
            section.groups.forEach { group ->
                item(
                    key = group.key,
                    contentType = "battle_group"
                ) {
                    // Collapse is offered only for groups not in forceUnfoldedGroupKeys, so a
                    // force-unfolded group stays open whatever expandedGroupKeys holds.
                    BilliardMatchBattleGroupItem(
                        group = group,
                        isExpanded = state.expandedGroupKeys.contains(group.key),
                        allowCollapse = !state.forceUnfoldedGroupKeys.contains(group.key),
                        onExpandToggle = { onEvent(MatchUiEvent.ToggleGroupExpand(group.key)) },
                        onMatchClick = { matchId ->
                            onEvent(
                                MatchUiEvent.MatchClicked(
                                    matchId = matchId,
                                    suppressHint = FloatingMediaSession.isPlaying
                                )
                            )
                        },
                        onPlayerClick = { playerId ->
                            onEvent(MatchUiEvent.PlayerClicked(playerId))
                        },
                        onReservationClick = { matchId ->
                            requestWithActiveSession { onEvent(MatchUiEvent.ReservationClicked(matchId)) }
                        },
                        onReplayClick = { matchId ->
                            onEvent(MatchUiEvent.ReplayClicked(matchId))
                        },
                        onLiveClick = { matchId ->
                            onEvent(MatchUiEvent.LiveClicked(matchId))
                        },
                        variant = BilliardMatchListItemVariant.Expanded,
                        focusedGroupKey = focusedGroupKey,
                        onFocusRectChanged = { rect ->
                            groupFocusRect.value = rect
                        }
                    ) { battle ->
                        Modifier.trackUmengExposure(battle.id, exposureTracker)
                    }
                }
            }
        }
        // The footer is added even when there are no sections. hasItems tells it whether any
        // matches are loaded, and its fixed key must not equal any group key.
        item(
            key = "later_pagination_footer",
            contentType = "pagination_footer"
        ) {
            PaginatedLazyColumnFooter(
                isLoading = state.isLoadingLater,
                error = state.laterError,
                endReached = state.isLaterEndReached,
                hasItems = matches.isNotEmpty(),
                onRetry = { onEvent(MatchUiEvent.RetryLater) }
            )
        }
    }
}
