/*
 * Renders a tournament schedule tab: a horizontally scrolling bar of stages above a paged list of
 * date headers and match groups for the selected stage. ScheduleTab owns the stage-bar scroll
 * state and wraps the list in a saveable state holder keyed by the selected stage id, so each
 * stage keeps its own list scroll position. ScheduleMatchList chooses loading, error, empty or
 * list content from the two state objects. It forwards every click, paging, retry and exposure
 * event to the caller's lambdas, and keeps only scroll-anchoring state of its own.
 * ScheduleStageIndicator draws a notched strip whose notch is placed at a pixel center, in the
 * same units as the centers the stage bar reports.
 */
package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset

import com.brivirio.billiard.core.ui.analytics.rememberExposureTracker
import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardMatchBattleGroupItem
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelMarkerStyle
import com.brivirio.billiard.core.ui.component.BilliardMatchDateHeader
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemVariant
import com.brivirio.billiard.core.ui.component.BilliardNotchedTabDefaults
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedPullToLoadPreviousBox
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleListState
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleStageState
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleStageUiModel

import kotlin.math.roundToInt

/**
 * Saveable key used when no stage is selected, so the list still gets a fixed slot in the state
 * holder instead of a null key.
 */
private const val EMPTY_STAGE_POSITION_KEY = "tournament_schedule_empty_stage"

/**
 * Keeps only scroll and layout state; all data comes from the two state objects, and each user
 * action leaves through one of the callbacks.
 */
@Composable
fun ScheduleTab(
    stageState: TournamentScheduleStageState,
    scheduleState: TournamentScheduleListState,
    onStageSelected: (String) -> Unit,
    onToggleGroupExpand: (groupKey: String) -> Unit,
    onLoadEarlier: () -> Unit,
    onLoadLater: () -> Unit,
    onRetryInitial: () -> Unit,
    onRetryEarlier: () -> Unit,
    onRetryLater: () -> Unit,
    onMatchClick: (matchId: String) -> Unit,
    onReplayClick: (matchId: String) -> Unit,
    onLiveClick: (liveRoomId: String) -> Unit,
    onPlayerClick: (playerId: String) -> Unit,
    onReservationClick: (matchId: String) -> Unit,
    onMatchExposed: (matchId: String, renderDuration: Int) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
) {
    val stageScrollState = rememberScrollState()
    // Stage id to horizontal center in pixels, filled by the stage bar. Remembering it keyed on
    // the stage list gives a fresh empty map whenever that list changes, so centers of stages no
    // longer shown are dropped.
    val stageCenters = remember(stageState.stages) { mutableStateMapOf<String, Float>() }
    // The list state inside the provider is remembered through rememberLazyListState, which is
    // saveable, so under this holder each key keeps its own scroll position: switching from stage
    // A to B and back restores A where it was left.
    val stageListsState = rememberSaveableStateHolder()
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.surface),
    ) {
        // With no stages the bar is left out entirely and the list takes the whole column.
        if (stageState.stages.isNotEmpty()) {
            ScheduleStageBar(
                stages = stageState.stages,
                selectedStageId = stageState.selectedStageId,
                scrollState = stageScrollState,
                onStageSelected = onStageSelected,
                onStageCenterChanged = { stageId, centerX ->
                    stageCenters[stageId] = centerX
                },
            )
        }
        val activeStageId = stageState.selectedStageId
        val activeStagePositionKey = activeStageId ?: EMPTY_STAGE_POSITION_KEY
        stageListsState.SaveableStateProvider(activeStagePositionKey) {
            ScheduleMatchList(
                stageState = stageState,
                scheduleState = scheduleState,
                onLoadEarlier = onLoadEarlier,
                onLoadLater = onLoadLater,
                onToggleGroupExpand = onToggleGroupExpand,
                onRetryInitial = onRetryInitial,
                onRetryEarlier = onRetryEarlier,
                onRetryLater = onRetryLater,
                onMatchClick = onMatchClick,
                onReplayClick = onReplayClick,
                onLiveClick = onLiveClick,
                onPlayerClick = onPlayerClick,
                onReservationClick = onReservationClick,
                onMatchExposed = onMatchExposed,
                stagePositionKey = activeStagePositionKey,
            )
        }
    }
}

@Composable
private fun ScheduleMatchList(
    stageState: TournamentScheduleStageState,
    scheduleState: TournamentScheduleListState,
    onLoadEarlier: () -> Unit,
    onLoadLater: () -> Unit,
    onToggleGroupExpand: (groupKey: String) -> Unit,
    onRetryInitial: () -> Unit,
    onRetryEarlier: () -> Unit,
    onRetryLater: () -> Unit,
    onMatchClick: (matchId: String) -> Unit,
    onReplayClick: (matchId: String) -> Unit,
    onLiveClick: (liveRoomId: String) -> Unit,
    onPlayerClick: (playerId: String) -> Unit,
    onReservationClick: (matchId: String) -> Unit,
    onMatchExposed: (matchId: String, renderDuration: Int) -> Unit,
    stagePositionKey: String,
) {
    // Because this runs inside the caller's SaveableStateProvider, this state is saved and
    // restored per stage key rather than shared between stages.
    val listState = rememberLazyListState()
    val sections = scheduleState.sections
    val exposureTracker = rememberExposureTracker { key, renderDuration ->
        onMatchExposed(key, renderDuration)
    }
    // Mirrors, in order, the keys given to the LazyColumn items below: each section's date key and
    // then its group keys, followed by the footer key. The anchor restore maps a saved key to its
    // index here, so any change to item keys or their order must be made in both places.
    val flatItemKeys = remember(sections) {
        buildList {
            sections.forEach { section ->
                add("date_${section.dateKey}")
                section.groups.forEach { group -> add(group.key) }
            }
            add("schedule_paging_footer")
        }
    }
    // Key and pixel offset of the group item that was first visible when loading earlier began; a
    // null key means there is nothing to restore.
    var preserveEarlierItemKey by remember { mutableStateOf<Any?>(null) }
    var preserveEarlierItemOffset by remember { mutableIntStateOf(0) }

    // Keeps the first visible group in place while earlier items are prepended.
    LaunchedEffect(scheduleState.isLoadingEarlier) {
        if (scheduleState.isLoadingEarlier) {
            // Date headers are skipped, so only a group item can serve as the anchor. If no group
            // is visible, the key becomes null and no scroll happens when loading ends.
            val anchor = listState.layoutInfo.visibleItemsInfo
                .firstOrNull { it.contentType == "schedule_group" }
            preserveEarlierItemKey = anchor?.key
            // An item partly scrolled off the top has a negative offset; it is kept as is.
            preserveEarlierItemOffset = anchor?.offset ?: 0
        } else {
            val anchorKey = preserveEarlierItemKey
            if (anchorKey != null) {
                // The flatItemKeys seen here come from the composition in which loading ended, so
                // the index is the anchor's new position. Example: an anchor at index 1 moves to
                // index 3 after two items are prepended.
                val targetIndex = flatItemKeys.indexOf(anchorKey)
                // A key missing from the new list gives -1, and the list is left where it is.
                // Example for a found key: a saved offset of -30 becomes scrollOffset 30, hiding
                // the same 30 px again.
                if (targetIndex >= 0) {
                    // Negating the saved offset puts the anchor back at the position it had
                    // before the earlier items were prepended.
                    listState.scrollToItem(
                        index = targetIndex,
                        scrollOffset = -preserveEarlierItemOffset,
                    )
                }
                // Cleared whether or not the key was found, so each saved anchor is used for one
                // restore only.
                preserveEarlierItemKey = null
            }
        }
    }

    // A stage error takes precedence over the initial list error; both are shown with the same
    // initial retry callback.
    val scheduleError = stageState.error ?: scheduleState.initialError
    when {
        // Loading is checked first, so a stage or initial load in progress hides any error or
        // empty state that is still set.
        stageState.isLoading || scheduleState.isInitialLoading -> {
            BilliardLoadingContent()
        }
        scheduleError != null -> {
            BilliardErrorContent(scheduleError, onRetryInitial)
        }
        scheduleState.isEmptySuccess -> {
            BilliardEmptyContent(
                message = stringResource(R.string.data_tournament_schedule_empty),
            )
        }
        else -> {
            // Pulling for earlier items is allowed only when neither direction is loading and the
            // earlier end has not been reached. The current stage key is passed along with the
            // request.
            PagedPullToLoadPreviousBox(
                listState = listState,
                canLoadPrevious = !scheduleState.isLoadingEarlier &&
                    !scheduleState.isLoadingLater &&
                    !scheduleState.isEarlierEndReached,
                isLoadingPrevious = scheduleState.isLoadingEarlier,
                onLoadPrevious = onLoadEarlier,
                requestKey = stagePositionKey,
                hasPersistentPreviousStatus = scheduleState.earlierError != null,
                modifier = Modifier.fillMaxSize(),
                previousStatus = { contextIsPullLoadingEarlier, isLoadingEarlierVisible ->
                    if (isLoadingEarlierVisible ||
                        scheduleState.earlierError != null ||
                        scheduleState.isEarlierEndReached && contextIsPullLoadingEarlier
                    ) {
                        // Reached only while loading earlier is visible, when an earlier error
                        // exists, or when the earlier end is hit during a pull. Otherwise nothing
                        // is drawn for the earlier direction; this reuses the footer composable
                        // with the earlier-direction state.
                        PaginatedLazyColumnFooter(
                            isLoadingMore = isLoadingEarlierVisible,
                            loadMoreError = scheduleState.earlierError,
                            isEndReached = scheduleState.isEarlierEndReached,
                            hasItems = sections.isNotEmpty(),
                            onRetry = onRetryEarlier,
                        )
                    }
                },
            ) { contextIsPullLoadingEarlier, _ ->
                PagedLazyListLoadMoreEffect(
                    listState,
                    onLoadLater,
                    stagePositionKey,
                    ScheduleLayout.LoadMoreThreshold,
                    !contextIsPullLoadingEarlier &&
                        !scheduleState.isLoadingLater &&
                        !scheduleState.isLaterEndReached,
                )
                // The load-later effect above gets a last argument that is true only when no pull
                // for earlier items is running, nothing later is loading and the later end is not
                // reached. This keeps it from firing during an earlier-direction pull.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                ) {
                    // The keys and order of the items emitted here must stay in step with
                    // flatItemKeys, or the anchor restore lands on the wrong index.
                    sections.forEach { section ->
                        item(key = "date_${section.dateKey}", contentType = "schedule_date") {
                            BilliardMatchDateHeader(
                                label = section.dateLabel,
                                variant = BilliardMatchListItemVariant.Expanded,
                            )
                        }
                        section.groups.forEach { group ->
                            item(
                                key = group.key,
                                contentType = "schedule_group",
                            ) {
                                // Expansion is owned by the caller: membership in
                                // expandedGroupKeys decides it, and the toggle only reports the
                                // group key upward.
                                val isExpanded = group.key in scheduleState.expandedGroupKeys
                                // The trailing lambda returns a modifier for each battle that
                                // registers the battle id with the exposure tracker. The tracker
                                // passes that id and its render duration to onMatchExposed.
                                BilliardMatchBattleGroupItem(
                                    group,
                                    isExpanded = isExpanded,
                                    onToggleExpand = { onToggleGroupExpand(group.key) },
                                    onMatchClick = onMatchClick,
                                    onLiveClick = onLiveClick,
                                    onPlayerClick = onPlayerClick,
                                    onReplayClick = onReplayClick,
                                    onReservationClick = onReservationClick,
                                    modifier = Modifier
                                        .testTag("tournament_schedule_match")
                                        .background(Color.White),
                                    variant = BilliardMatchListItemVariant.Expanded,
                                    channelMarkerStyle = BilliardMatchChannelMarkerStyle.Dot,
                                ) { battle ->
                                    Modifier.trackUmengExposure(battle.id, exposureTracker)
                                }
                            }
                        }
                    }
                    // Emitted after all sections, even when sections is empty, and it reflects
                    // only the later-direction loading, error and end state.
                    item(key = "schedule_paging_footer", contentType = "paging_footer") {
                        PaginatedLazyColumnFooter(
                            isLoadingMore = scheduleState.isLoadingLater,
                            loadMoreError = scheduleState.laterError,
                            isEndReached = scheduleState.isLaterEndReached,
                            hasItems = sections.isNotEmpty(),
                            onRetry = onRetryLater,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ScheduleStageBar(
    stages: List<TournamentScheduleStageUiModel>,
    selectedStageId: String?,
    scrollState: ScrollState,
    onStageSelected: (String) -> Unit,
    onStageCenterChanged: (stageId: String, centerX: Float) -> Unit,
) {
    // Root x of the bar's outer Box, updated on every placement; each stage center is measured
    // relative to it.
    var rowOriginX by remember { mutableFloatStateOf(0f) }
    val stageRowModifier = Modifier
        .fillMaxWidth()
        .height(ScheduleLayout.stageBarHeight)
        .background(Color.White)
    Box(
        modifier = stageRowModifier.onGloballyPositioned { coordinates ->
            rowOriginX = coordinates.positionInRoot().x
        },
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(scrollState)
                .padding(horizontal = ScheduleLayout.stageHorizontalPadding)
                .selectableGroup(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(ScheduleLayout.stageGap),
        ) {
            stages.forEach { stage ->
                val isSelected = stage.id == selectedStageId
                // defaultMinSize keeps short names at least stageMinWidth wide while long names
                // widen their item. Items that overflow are reached by the row's horizontal
                // scroll, and selectable with Role.Tab inside selectableGroup exposes the stages
                // as tabs to accessibility services.
                val stageItemModifier = Modifier
                    .defaultMinSize(minWidth = ScheduleLayout.stageMinWidth)
                    .height(ScheduleLayout.stageBarHeight)
                    .onGloballyPositioned { coordinates ->
                        val localX = coordinates.positionInRoot().x - rowOriginX
                        // Center relative to the bar's left edge; since scrolling moves items in
                        // root coordinates, the value follows the scroll. Example: a bar at root x
                        // 16 and an item at root x 120 that is 80 px wide give 104 + 40 = 144.
                        val centerX = localX + coordinates.size.width / 2f
                        onStageCenterChanged(stage.id, centerX)
                    }
                    .selectable(
                        selected = isSelected,
                        role = Role.Tab,
                        onClick = { onStageSelected(stage.id) },
                    )
                Box(
                    modifier = stageItemModifier,
                    contentAlignment = Alignment.Center,
                ) {
                    // The selected stage differs only in color and font weight; the name stays on
                    // one unwrapped line, so the item's width follows the text.
                    Text(
                        text = stage.name,
                        color = if (isSelected) {
                            BilliardPalette.color12B978
                        } else {
                            BilliardPalette.color14171C
                        },
                        textAlign = TextAlign.Center,
                        softWrap = false,
                        maxLines = 1,
                        style = BilliardTheme.typography.subtitle2.asSingleLine().copy(
                            fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * Draws a strip in the section background and covers it with a surface-colored panel in the
 * content panel shape. When a center is given, it overlays a notch in the section color that holds
 * a circular dot in the primary color.
 */
@Composable
private fun ScheduleStageIndicator(selectedCenterPx: Float?) {
    val density = LocalDensity.current
    // Half the notch width in pixels; subtracting it from the center places the notch's middle on
    // that center. Example: a 48 px notch at center 144 starts at x 120.
    val halfNotchPx = with(density) {
        BilliardNotchedTabDefaults.notchWidth.toPx() / 2f
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(BilliardNotchedTabDefaults.indicatorAreaHeight)
            .background(ScheduleTokens.sectionBackground),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = BilliardTheme.colors.surface,
                    shape = BilliardNotchedTabDefaults.contentPanelShape,
                ),
        )
        // A null center draws neither notch nor dot, only the panel.
        if (selectedCenterPx != null) {
            Box(
                modifier = Modifier
                    .offset {
                        // Computed inside the offset lambda, at placement time, and rounded to
                        // whole pixels; y stays 0 so the notch lines up with the top of the strip.
                        IntOffset(
                            x = (selectedCenterPx - halfNotchPx).roundToInt(),
                            y = 0,
                        )
                    }
                    .width(BilliardNotchedTabDefaults.notchWidth)
                    .height(BilliardNotchedTabDefaults.indicatorAreaHeight)
                    .background(
                        color = ScheduleTokens.sectionBackground,
                        shape = BilliardNotchedTabDefaults.selectedNotchShape,
                    ),
                contentAlignment = Alignment.TopCenter,
            ) {
                // The dot is square in size, and the circle radius makes it round; TopCenter
                // alignment centers it horizontally in the notch.
                Box(
                    modifier = Modifier
                        .width(BilliardNotchedTabDefaults.indicatorSize)
                        .height(BilliardNotchedTabDefaults.indicatorSize)
                        .background(
                            color = BilliardTheme.colors.primary,
                            shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                        ),
                )
            }
        }
    }
}
