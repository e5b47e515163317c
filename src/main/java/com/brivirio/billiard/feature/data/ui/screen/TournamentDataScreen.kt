/*
 * Builds a tournament data screen: a top bar whose title slot holds a horizontally scrolling tab
 * strip, above a horizontal pager with one page per available tab, plus Compose previews and
 * sample states. Four view models feed it. Each gets an Enter event from a LaunchedEffect keyed on
 * that view model, and their state flows are read as Compose state. Two effect flows are drained
 * by collector objects that receive the navigation callbacks. A tab tap sends SwitchTab and
 * animates the pager, while the pager's settled page is reported separately, so both paths end in
 * the main view model.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.RichTextMedia
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardMatchBattleGroupUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.screen.tabs.HistoryTab
import com.brivirio.billiard.feature.data.ui.screen.tabs.PlayerRankingsTab
import com.brivirio.billiard.feature.data.ui.screen.tabs.RegulationTab
import com.brivirio.billiard.feature.data.ui.screen.tabs.ScheduleTab
import com.brivirio.billiard.feature.data.ui.screen.tabs.TimelineTab
import com.brivirio.billiard.feature.data.ui.vm.RegulationSegment
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataTab
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataUiState
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentHistoryEventUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentHistoryPlacementUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentPlayerRankingUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentRegulationUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentRegulationUiState
import com.brivirio.billiard.feature.data.ui.vm.TournamentRegulationViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleListState
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleSectionUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleStageState
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleStageUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentTabUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentTimelineGroupUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentTimelineItemUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentTimelineUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentTimelineUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentTimelineUiState
import com.brivirio.billiard.feature.data.ui.vm.TournamentTimelineViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Entry composable for the screen. The four view models default to instances built by their
 * factories from args and the repositories; all but the main one are keyed only on
 * args.tournamentId. The defaults for onBack, onPlayerClick and onMatchClick do nothing. The
 * default onRequireLogin runs the action at once, so reservation clicks go straight to the
 * schedule view model unless a caller supplies a real login gate.
 */
@Composable
fun TournamentDataScreen(
    args: TournamentDataArgs,
    repository: DataRepository,
    matchRepository: MatchRepository,
    onBack: () -> Unit = {},
    onPlayerClick: (String) -> Unit = {},
    onMatchClick: (matchId: String, openWatch: Boolean, silentDetail: Boolean) -> Unit = { _, _, _ -> },
    onRequireLogin: (action: () -> Unit) -> Unit = { action -> action() },
    viewModel: TournamentDataViewModel = viewModel(factory = TournamentDataViewModel.factory(args, repository)),
    scheduleViewModel: TournamentScheduleViewModel = viewModel(factory = TournamentScheduleViewModel.factory(args.tournamentId, repository, matchRepository)),
    timelineViewModel: TournamentTimelineViewModel = viewModel(factory = TournamentTimelineViewModel.factory(args.tournamentId, repository)),
    regulationViewModel: TournamentRegulationViewModel = viewModel(factory = TournamentRegulationViewModel.factory(args.tournamentId, repository)),
) {
    // Each collectAsState makes this composable recompose when that view model publishes a new
    // state, and the latest values are passed to every pager page.
    val state by viewModel.state.collectAsState()
    val scheduleState by scheduleViewModel.state.collectAsState()
    // The schedule view model exposes two flows: the stage selector (stageState) and the match
    // list (state). They are collected separately so each can change without the other.
    val scheduleStageState by scheduleViewModel.stageState.collectAsState()
    val timelineState by timelineViewModel.state.collectAsState()
    val regulationState by regulationViewModel.state.collectAsState()
    // The tab list drives both the strip and the pager. Its order sets page indices, and an empty
    // list gives a zero-page pager and a spacer in place of the strip.
    val availableTabs = state.availableTabs
    val context = LocalContext.current
    // rememberSaveable keeps the dialog flag across configuration changes, so an open subscribe
    // hint comes back after recreation. In this file, only the schedule effect collector receives
    // the holder. The only code here that clears it is the dialog's two buttons.
    val showSubscribeHintDialog = rememberSaveable { mutableStateOf(false) }

    // Keyed on the view model, so recomposition does not resend Enter. It runs again only when
    // this composable enters composition anew or a different view model instance is passed.
    LaunchedEffect(viewModel) {
        viewModel.onEvent(TournamentDataUiEvent.Enter)
    }

    LaunchedEffect(scheduleViewModel) {
        scheduleViewModel.onEvent(TournamentScheduleUiEvent.Enter)
    }

    LaunchedEffect(timelineViewModel) {
        timelineViewModel.onEvent(TournamentTimelineUiEvent.Enter)
    }

    LaunchedEffect(regulationViewModel) {
        regulationViewModel.onEvent(TournamentRegulationUiEvent.Enter)
    }

    // Restarts collection when the view model, onBack or onPlayerClick changes. The context is
    // captured when the effect starts and is not a key here.
    LaunchedEffect(viewModel, onBack, onPlayerClick) {
        viewModel.effects.collect(
            TournamentDataEffectCollector(
                onBack = onBack,
                onPlayerClick = onPlayerClick,
                context = context,
            ),
        )
    }

    // Restarts with a new collector when the view model, context, onMatchClick or onPlayerClick changes.
    LaunchedEffect(scheduleViewModel, context, onMatchClick, onPlayerClick) {
        // Unlike the main collector, this one also gets the subscribe-dialog holder, so schedule
        // effects can drive the confirm dialog shown at the bottom of this function.
        scheduleViewModel.effects.collect(
            TournamentEffectCollector(
                onMatchClick = onMatchClick,
                onPlayerClick = onPlayerClick,
                context = context,
                showSubscribeHintDialog = showSubscribeHintDialog,
            ),
        )
    }

    // The pager is recreated whenever the set of tabs changes.
    key(availableTabs.map { it.tab }) {
        // Opens on the Competition tab when present. indexOfFirst returns -1 when it is absent,
        // and coerceAtLeast(0) turns that into the first page. For example, tabs [Schedule,
        // Competition, History] start on page 1, and tabs [Schedule, History] start on page 0.
        // initialPage is only read when the state is first created, which here means each time the
        // key block is recreated.
        val targetPage = availableTabs.indexOfFirst { it.tab == TournamentDataTab.Competition }.coerceAtLeast(0)
        // The page count lambda reads availableTabs.size, so the pager always has exactly one page
        // per tab in this key block.
        val pagerState = rememberPagerState(initialPage = targetPage) { availableTabs.size }
        val coroutineScope = rememberCoroutineScope()

        // settledPage changes only once a swipe or animation has come to rest, and
        // distinctUntilChanged drops repeats. Intermediate pages passed during a swipe are
        // therefore not reported. The collector is rebuilt whenever the tab list or view model
        // changes, so it always maps indices against the current list.
        LaunchedEffect(pagerState, availableTabs, viewModel) {
            snapshotFlow { pagerState.settledPage }
                .distinctUntilChanged()
                .collect(
                    TournamentTabSelectCollector(
                        tabs = availableTabs,
                        viewModel = viewModel,
                    ),
                )
        }

        // Highlights by currentPage rather than settledPage, so the strip follows a swipe as soon
        // as the pager crosses to the next page. If the page index is out of range, the first tab
        // is used. With no tabs at all, it falls back to Schedule, which TournamentDataTabs
        // ignores because it draws only a spacer for an empty list.
        val selectedTab = (availableTabs.getOrNull(pagerState.currentPage) ?: availableTabs.firstOrNull())?.tab
            ?: TournamentDataTab.Schedule
        // Remembered so the strip receives a stable lambda. coroutineScope is created inside the
        // same key block, so it is stable for as long as these keys are.
        val onTabSelected: (TournamentDataTab) -> Unit = remember(pagerState, viewModel, availableTabs) {
            { tab ->
                val selectedIndex = availableTabs.indexOfFirst { it.tab == tab }
                // A tab not in the current list is ignored, so no SwitchTab is sent and the pager
                // does not move.
                if (selectedIndex >= 0) {
                    viewModel.onEvent(TournamentDataUiEvent.SwitchTab(tab))
                    // SwitchTab is sent before the animation starts. When the pager settles on the
                    // new page, the settled-page collector above also sees that index.
                    coroutineScope.launch {
                        pagerState.animateScrollToPage(selectedIndex)
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardTheme.colors.background),
        ) {
            // The title is empty, so the tab strip fills the centre slot.
            BilliardTopBar(
                title = "",
                onBack = {
                    viewModel.onEvent(TournamentDataUiEvent.BackClicked)
                },
                dividerColor = TournamentDataTokens.topDivider,
                dividerHorizontalPadding = TournamentDataLayout.topDividerInset,
                titleContent = {
                    TournamentDataTabs(
                        tabs = availableTabs,
                        selectedTab = selectedTab,
                        onTabSelected = onTabSelected,
                        modifier = Modifier.fillMaxWidth(),
                    )
                },
            )
            // beyondViewportPageCount = 1 keeps one neighbouring page on each side composed, so
            // swiping shows already-built content. Keying pages by tab name ties each page's saved
            // state to its tab rather than to its index.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f),
                beyondViewportPageCount = 1,
                key = { availableTabs[it].tab.name },
            ) { page ->
                TournamentDataTabContent(
                    tab = availableTabs[page].tab,
                    state = state,
                    scheduleStageState = scheduleStageState,
                    scheduleState = scheduleState,
                    timelineState = timelineState,
                    regulationState = regulationState,
                    onEvent = viewModel::onEvent,
                    onScheduleEvent = scheduleViewModel::onEvent,
                    onTimelineRetry = {
                        timelineViewModel.onEvent(TournamentTimelineUiEvent.Retry)
                    },
                    onRegulationRetry = {
                        regulationViewModel.onEvent(TournamentRegulationUiEvent.Retry)
                    },
                    onReservationClick = { matchId ->
                        onRequireLogin {
                            // The reservation event is sent only when onRequireLogin invokes the
                            // action it is given. With the default callback, that happens
                            // immediately.
                            scheduleViewModel.onEvent(TournamentScheduleUiEvent.ReservationClicked(matchId))
                        }
                    },
                )
            }
        }
    }

    // The dialog cannot be dismissed by tapping outside or pressing back (dismissible = false).
    // Each button first hides the dialog, then reports the user's choice as SubscribeHintConfirmed
    // or SubscribeHintCancelled to the schedule view model.
    if (showSubscribeHintDialog.value) {
        BilliardConfirmDialog(
            title = stringResource(CoreUiR.string.common_match_reservation_subscribe_title),
            message = stringResource(CoreUiR.string.common_match_reservation_subscribe_message),
            confirmText = stringResource(CoreUiR.string.common_confirm),
            dismissText = stringResource(CoreUiR.string.common_cancel),
            onConfirm = {
                showSubscribeHintDialog.value = false
                scheduleViewModel.onEvent(TournamentScheduleUiEvent.SubscribeHintConfirmed)
            },
            onDismiss = {
                showSubscribeHintDialog.value = false
                scheduleViewModel.onEvent(TournamentScheduleUiEvent.SubscribeHintCancelled)
            },
            dismissible = false,
        )
    }
}

/**
 * Maps one tab to its content and turns the tab's UI callbacks into view-model events. Competition
 * uses the schedule view model's events, Schedule and Regulation only get a retry callback, and
 * the ranking and history lists send events to the main view model.
 */
@Composable
internal fun TournamentDataTabContent(
    tab: TournamentDataTab,
    state: TournamentDataUiState,
    scheduleStageState: TournamentScheduleStageState,
    scheduleState: TournamentScheduleListState,
    timelineState: TournamentTimelineUiState,
    regulationState: TournamentRegulationUiState,
    onEvent: (TournamentDataUiEvent) -> Unit,
    onScheduleEvent: (TournamentScheduleUiEvent) -> Unit,
    onTimelineRetry: () -> Unit,
    onRegulationRetry: () -> Unit,
    onReservationClick: (String) -> Unit,
) {
    when (tab) {
        TournamentDataTab.Competition -> {
            // Replay and live clicks differ from a plain tap only in the two booleans passed
            // positionally to MatchClicked: replay sends (true, false) and live sends (false,
            // true), while a plain tap uses MatchClicked's defaults. Reservation clicks bypass
            // onScheduleEvent and use the login-gated callback from the caller.
            ScheduleTab(
                stageState = scheduleStageState,
                scheduleState = scheduleState,
                onStageSelected = { onScheduleEvent(TournamentScheduleUiEvent.SelectStage(it)) },
                onToggleGroupExpand = { onScheduleEvent(TournamentScheduleUiEvent.ToggleGroupExpand(it)) },
                onLoadEarlier = { onScheduleEvent(TournamentScheduleUiEvent.LoadEarlier) },
                onLoadLater = { onScheduleEvent(TournamentScheduleUiEvent.LoadLater) },
                onRetryInitial = { onScheduleEvent(TournamentScheduleUiEvent.RetryInitial) },
                onRetryEarlier = { onScheduleEvent(TournamentScheduleUiEvent.RetryEarlier) },
                onRetryLater = { onScheduleEvent(TournamentScheduleUiEvent.RetryLater) },
                onMatchClick = { matchId ->
                    onScheduleEvent(TournamentScheduleUiEvent.MatchClicked(matchId))
                },
                onReplayClick = { matchId ->
                    onScheduleEvent(TournamentScheduleUiEvent.MatchClicked(matchId, true, false))
                },
                onLiveClick = { matchId ->
                    onScheduleEvent(TournamentScheduleUiEvent.MatchClicked(matchId, false, true))
                },
                onPlayerClick = { playerId ->
                    onScheduleEvent(TournamentScheduleUiEvent.PlayerClicked(playerId))
                },
                onReservationClick = onReservationClick,
                onMatchExposed = { matchId, index ->
                    onScheduleEvent(TournamentScheduleUiEvent.MatchExposed(matchId, index))
                },
            )
        }

        TournamentDataTab.CompetitionSchedule -> {
            PlayerRankingsTab(
                state = state.playerRankingsState,
                onPlayerClick = { playerId -> onEvent(TournamentDataUiEvent.PlayerClicked(playerId)) },
                onRefresh = { onEvent(TournamentDataUiEvent.Refresh) },
                onLoadMore = { onEvent(TournamentDataUiEvent.LoadMore) },
                onRetryInitial = { onEvent(TournamentDataUiEvent.RetryInitial) },
                onRetryLoadMore = { onEvent(TournamentDataUiEvent.RetryLoadMore) },
            )
        }

        TournamentDataTab.Schedule -> {
            // The Schedule tab shows the timeline state, and its retry goes to the timeline view
            // model rather than through onEvent.
            TimelineTab(
                state = timelineState,
                onRetry = onTimelineRetry,
            )
        }

        TournamentDataTab.PlayerRankings -> {
            // Rankings and history send the same Refresh, LoadMore and retry events. None of these
            // events names a list, so which list they act on is left to the main view model.
            PlayerRankingsTab(
                state = state.playerRankingsState,
                onPlayerClick = { playerId -> onEvent(TournamentDataUiEvent.PlayerClicked(playerId)) },
                onRefresh = { onEvent(TournamentDataUiEvent.Refresh) },
                onLoadMore = { onEvent(TournamentDataUiEvent.LoadMore) },
                onRetryInitial = { onEvent(TournamentDataUiEvent.RetryInitial) },
                onRetryLoadMore = { onEvent(TournamentDataUiEvent.RetryLoadMore) },
            )
        }

        TournamentDataTab.History -> {
            HistoryTab(
                state = state.historyState,
                onPlayerClick = { playerId -> onEvent(TournamentDataUiEvent.PlayerClicked(playerId)) },
                onRefresh = { onEvent(TournamentDataUiEvent.Refresh) },
                onLoadMore = { onEvent(TournamentDataUiEvent.LoadMore) },
                onRetryInitial = { onEvent(TournamentDataUiEvent.RetryInitial) },
                onRetryLoadMore = { onEvent(TournamentDataUiEvent.RetryLoadMore) },
            )
        }

        TournamentDataTab.Regulation -> {
            // Regulation content comes from its own view model, and retry is the only action it
            // exposes.
            RegulationTab(
                state = regulationState,
                onRetry = onRegulationRetry,
            )
        }
    }
}

/**
 * Tab strip that scrolls horizontally and, once item positions are known, animates so the selected
 * tab sits as near the centre as the scroll range allows.
 */
@Composable
private fun TournamentDataTabs(
    tabs: List<TournamentTabUiModel>,
    selectedTab: TournamentDataTab,
    onTabSelected: (TournamentDataTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The spacer keeps the top bar's title slot at the same height while there are no tabs to
    // show.
    if (tabs.isEmpty()) {
        Spacer(modifier = modifier.height(TournamentDataLayout.topBarHeight))
        return
    }
    // An unknown selected tab falls back to index 0, so exactly one item is always highlighted.
    val selectedIndex = tabs.indexOfFirst { it.tab == selectedTab }.coerceAtLeast(0)
    val scrollState = rememberScrollState()
    // Holds each tab's horizontal centre in the row's content coordinates, filled by
    // onGloballyPositioned. It is recreated when the tab list changes, so stale positions from an
    // old list are not reused.
    val itemCenters = remember(tabs) { mutableStateMapOf<Int, Float>() }
    val targetCenter = itemCenters[selectedIndex]

    // Re-runs when the selection changes, when the selected item's centre is first measured, or
    // when maxValue changes as content width becomes known. The scroll target is centre minus half
    // the viewport, clamped to the scroll range. For example, centre 500 with viewport 400 gives
    // 300, and if maxValue is 250 the target becomes 250. A zero viewport means the strip is not
    // laid out yet.
    LaunchedEffect(selectedIndex, targetCenter, scrollState.maxValue) {
        val center = targetCenter ?: return@LaunchedEffect
        val viewport = scrollState.viewportSize
        if (viewport <= 0) return@LaunchedEffect
        val target = (center - viewport / 2f).toInt().coerceIn(0, scrollState.maxValue)
        // Scrolling is skipped when the target is within one pixel of the current value, which
        // avoids restarting an animation over rounding differences.
        if (abs(target - scrollState.value) > 1) {
            scrollState.animateScrollTo(target)
        }
    }

    // Arrangement.Center only matters when the tabs fit within the viewport. Then maxValue is 0
    // and every scroll target clamps to 0. The side inset is applied outside the scroll, so it
    // does not scroll with the tabs.
    Row(
        modifier = modifier
            .padding(horizontal = TournamentDataLayout.tabBarSideInset)
            .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A server-provided title wins over the bundled string resource. Item centres are computed
        // from positionInParent inside the scrolling row, so they do not change as the strip
        // scrolls.
        tabs.forEachIndexed { index, tab ->
            TournamentDataTabItem(
                title = tab.serverTitle ?: stringResource(tab.fallbackTitleRes),
                selected = index == selectedIndex,
                onClick = { onTabSelected(tab.tab) },
                modifier = Modifier.onGloballyPositioned { coordinates ->
                    itemCenters[index] =
                        coordinates.positionInParent().x + coordinates.size.width / 2f
                },
            )
        }
    }
}

/**
 * One tab label with an underline indicator when selected. The padding and fixed height are inside
 * the clickable area, so the touch target covers the full bar height.
 */
@Composable
private fun TournamentDataTabItem(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // indication = null removes the press ripple. The remembered interaction source still receives
    // the clicks.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .padding(horizontal = TournamentDataLayout.tabItemHorizontalPadding)
            .height(TournamentDataLayout.topBarHeight)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
    ) {
        // Selection changes both colour and weight: black bold when selected, grey normal
        // otherwise. The single-line style and maxLines = 1 keep every label to one line.
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = if (selected) Color.Black else BilliardPalette.gray666,
            style = BilliardTheme.typography.subtitle700.asSingleLine().copy(
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            ),
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        // A small rounded bar pinned to the bottom centre of the item. The gradient repeats one
        // colour, so the bar shows a single colour.
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .width(10.dp)
                    .height(4.dp)
                    .background(
                        brush = Brush.horizontalGradient(listOf(BilliardPalette.color12B978, BilliardPalette.color12B978)),
                        shape = RoundedCornerShape(TournamentDataLayout.indicatorRadius),
                    ),
            )
        }
    }
}

/**
 * Each preview is declared twice, in Chinese and English locales, at the same fixed phone size, so
 * fallback string titles and layout can be compared across languages.
 */
@Preview(name = "TournamentData Schedule zh", locale = "zh-rCN", showBackground = true, backgroundColor = 0xFFF5F6F8, widthDp = 393, heightDp = 852)
@Preview(name = "TournamentData Schedule en", locale = "en", showBackground = true, backgroundColor = 0xFFF5F6F8, widthDp = 393, heightDp = 852)
@Composable
private fun PreviewTournamentDataScreenSchedule() {
    BilliardTheme {
        TournamentDataPreviewScaffold(selectedTab = TournamentDataTab.Schedule) {
            TimelineTab(
                state = previewTimelineState(),
                onRetry = {},
            )
        }
    }
}

@Preview(name = "TournamentData Competition zh", locale = "zh-rCN", showBackground = true, backgroundColor = 0xFFF5F6F8, widthDp = 393, heightDp = 852)
@Preview(name = "TournamentData Competition en", locale = "en", showBackground = true, backgroundColor = 0xFFF5F6F8, widthDp = 393, heightDp = 852)
@Composable
private fun PreviewTournamentDataScreenCompetition() {
    BilliardTheme {
        TournamentDataPreviewScaffold(selectedTab = TournamentDataTab.Competition) {
            val listState = previewScheduleListState(previewScheduleSections())
            ScheduleTab(
                stageState = previewScheduleStageState(),
                scheduleState = listState,
                onStageSelected = {},
                onToggleGroupExpand = {},
                onLoadEarlier = {},
                onLoadLater = {},
                onRetryInitial = {},
                onRetryEarlier = {},
                onRetryLater = {},
                onMatchClick = {},
                onReplayClick = {},
                onReservationClick = {},
                onMatchExposed = { _, _ -> },
                onLiveClick = {},
                onPlayerClick = {},
            )
        }
    }
}

@Preview(name = "TournamentData PlayerRankings zh", locale = "zh-rCN", showBackground = true, backgroundColor = 0xFFF5F6F8, widthDp = 393, heightDp = 852)
@Preview(name = "TournamentData PlayerRankings en", locale = "en", showBackground = true, backgroundColor = 0xFFF5F6F8, widthDp = 393, heightDp = 852)
@Composable
private fun PreviewTournamentDataScreenPlayerRankings() {
    BilliardTheme {
        TournamentDataPreviewScaffold(selectedTab = TournamentDataTab.PlayerRankings) {
            PlayerRankingsTab(
                state = previewTournamentDataUiState().playerRankingsState,
                onPlayerClick = { },
                onRefresh = {},
                onLoadMore = {},
                onRetryInitial = {},
                onRetryLoadMore = {},
            )
        }
    }
}

@Preview(name = "TournamentData History zh", locale = "zh-rCN", showBackground = true, backgroundColor = 0xFFF5F6F8, widthDp = 393, heightDp = 852)
@Preview(name = "TournamentData History en", locale = "en", showBackground = true, backgroundColor = 0xFFF5F6F8, widthDp = 393, heightDp = 852)
@Composable
private fun PreviewTournamentDataScreenHistory() {
    BilliardTheme {
        TournamentDataPreviewScaffold(selectedTab = TournamentDataTab.History) {
            HistoryTab(
                state = previewTournamentDataUiState().historyState,
                onPlayerClick = { },
                onRefresh = {},
                onLoadMore = {},
                onRetryInitial = {},
                onRetryLoadMore = {},
            )
        }
    }
}

/**
 * Preview-only shell that reuses TournamentDataTabs with a fixed six-tab list and no view models.
 * selectedTab only changes the strip's highlight; the content lambda is shown as given.
 */
@Composable
internal fun TournamentDataPreviewScaffold(
    selectedTab: TournamentDataTab,
    content: @Composable () -> Unit,
) {
    // Every tab has a serverTitle, so the previews show these titles in both locales. The fallback
    // resources are set but never displayed here.
    val availableTabs = listOf(
        TournamentTabUiModel(
            tab = TournamentDataTab.Schedule,
            serverTitle = "时间线",
            fallbackTitleRes = R.string.data_tab_schedule,
        ),
        TournamentTabUiModel(
            tab = TournamentDataTab.Competition,
            serverTitle = "比赛",
            fallbackTitleRes = R.string.data_tab_competition_matches,
        ),
        TournamentTabUiModel(
            tab = TournamentDataTab.CompetitionSchedule,
            serverTitle = "赛程",
            fallbackTitleRes = R.string.data_tab_competition_schedule,
        ),
        TournamentTabUiModel(
            tab = TournamentDataTab.PlayerRankings,
            serverTitle = "球员榜",
            fallbackTitleRes = R.string.data_tab_player_rankings,
        ),
        TournamentTabUiModel(
            tab = TournamentDataTab.Regulation,
            serverTitle = "竞赛规程",
            fallbackTitleRes = R.string.data_tab_regulation,
        ),
        TournamentTabUiModel(
            tab = TournamentDataTab.History,
            serverTitle = "历史",
            fallbackTitleRes = R.string.data_tab_history,
        ),
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.surface),
    ) {
        BilliardTopBar(
            title = "",
            onBack = {},
            dividerColor = TournamentDataTokens.topDivider,
            dividerHorizontalPadding = TournamentDataLayout.topDividerInset,
            titleContent = {
                TournamentDataTabs(
                    tabs = availableTabs,
                    selectedTab = selectedTab,
                    onTabSelected = {},
                    modifier = Modifier.align(Alignment.Center),
                )
            },
        )
        // weight(1f) lets the content take all height left below the top bar, as the pager does in
        // the real screen.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            content()
        }
    }
}

/**
 * Sample data for the schedule list: two dated sections, each with one battle group. The local
 * match helper fills the meta text and race format that are the same for every sample match.
 */
internal fun previewScheduleSections(): List<TournamentScheduleSectionUiModel> {
    // Avatar URLs are empty, so each avatar falls back
    // to the first character of the name.
    fun match(
        id: String,
        dateKey: String,
        dateLabel: String,
        time: String,
        left: String,
        right: String,
        score: String,
        status: MatchStatus,
        reserved: Boolean = false,
    ) = BilliardMatchListItemUiModel(
        id = id,
        dateKey = dateKey,
        dateHeaderLabel = dateLabel,
        metaText = "2026 中式八球大师赛 · 1/4决赛",
        time = time,
        leftName = left,
        rightName = right,
        scoreText = score,
        raceFormat = "9局5胜",
        status = status,
        leftAvatarUrl = "",
        leftAvatarLabel = left.take(1),
        rightAvatarUrl = "",
        rightAvatarLabel = right.take(1),
        reserved = reserved,
    )
    // totalBattleCount counts the first battle plus the extra battles, so group g1 is 2 (m1 and
    // m2) and g2 is 1 with an empty extra list. m1 is an upcoming, reserved match with an empty
    // score string, and m2 is live.
    return listOf(
        TournamentScheduleSectionUiModel(
            dateKey = "2026-09-15",
            dateLabel = "2026-09-15 星期二",
            groups = listOf(
                BilliardMatchBattleGroupUiModel(
                    key = "g1",
                    eventName = "2026 中式八球大师赛",
                    totalBattleCount = 2,
                    firstBattle = match("m1", "2026-09-15", "2026-09-15 星期二", "10:00", "郑肖淮", "赵汝亮", "", MatchStatus.Upcoming, reserved = true),
                    extraBattles = listOf(
                        match("m2", "2026-09-15", "2026-09-15 星期二", "14:30", "楚秉杰", "张泰铭", "3-1", MatchStatus.Live),
                    ),
                ),
            ),
        ),
        TournamentScheduleSectionUiModel(
            dateKey = "2026-09-16",
            dateLabel = "2026-09-16 星期三",
            groups = listOf(
                BilliardMatchBattleGroupUiModel(
                    key = "g2",
                    eventName = "2026 中式八球大师赛",
                    totalBattleCount = 1,
                    firstBattle = match("m3", "2026-09-16", "2026-09-16 星期三", "09:00", "杨帆", "刘海涛", "5-3", MatchStatus.Finished),
                    extraBattles = emptyList(),
                ),
            ),
        ),
    )
}

/**
 * Three stages with the first one selected. Because hasLoaded is true, the tab renders the stages
 * rather than a first-load state.
 */
internal fun previewScheduleStageState(): TournamentScheduleStageState {
    return TournamentScheduleStageState(
        stages = listOf(
            TournamentScheduleStageUiModel("s1", "1/4决赛"),
            TournamentScheduleStageUiModel("s2", "半决赛"),
            TournamentScheduleStageUiModel("s3", "决赛"),
        ),
        selectedStageId = "s1",
        hasLoaded = true,
    )
}

/**
 * Wraps the given sections as an already-loaded list, leaving every other list field at its
 * default.
 */
internal fun previewScheduleListState(sections: List<TournamentScheduleSectionUiModel>): TournamentScheduleListState {
    return TournamentScheduleListState(
        sections = sections,
        hasLoaded = true,
    )
}

/**
 * Loaded timeline with two day groups holding two and three entries, each item carrying its own
 * id.
 */
internal fun previewTimelineState(): TournamentTimelineUiState {
    return TournamentTimelineUiState(
        hasLoaded = true,
        timeline = TournamentTimelineUiModel(
            eventName = "2026“利百文台尼·乔氏杯”首届中式八球女子排名赛",
            groups = listOf(
                TournamentTimelineGroupUiModel(
                    dateKey = "2026-05-20",
                    dateLabel = "5月20日",
                    weekdayLabel = "周三",
                    items = listOf(
                        TournamentTimelineItemUiModel(id = "t1", timeLabel = "10:00", contentText = "开幕式 / 签到抽签"),
                        TournamentTimelineItemUiModel(id = "t2", timeLabel = "14:00", contentText = "种子选手选拔赛"),
                    ),
                ),
                TournamentTimelineGroupUiModel(
                    dateKey = "2026-05-21",
                    dateLabel = "5月21日",
                    weekdayLabel = "周四",
                    items = listOf(
                        TournamentTimelineItemUiModel(id = "t3", timeLabel = "10:00", contentText = "国内组第一阶段 · 上午场"),
                        TournamentTimelineItemUiModel(id = "t4", timeLabel = "15:00", contentText = "国内组第一阶段 · 下午场"),
                        TournamentTimelineItemUiModel(id = "t5", timeLabel = "19:30", contentText = "国内组第一阶段 · 晚场"),
                    ),
                ),
            ),
        ),
    )
}

/**
 * Regulation content as ordered segments: two HTML text blocks followed by one media item with
 * explicit pixel width and height. The indices run 0 to 2 in list order.
 */
internal fun previewRegulationState(): TournamentRegulationUiState {
    return TournamentRegulationUiState(
        hasLoaded = true,
        segments = listOf(
            RegulationSegment.Text(
                index = 0,
                html = "<p>一、竞赛办法</p>",
            ),
            RegulationSegment.Text(
                index = 1,
                html = "<p>本赛事采用中国台球协会最新中式台球竞赛规则。</p>",
            ),
            RegulationSegment.Media(
                index = 2,
                media = RichTextMedia(
                    id = "reg_preview_image",
                    type = 1,
                    url = "https://picsum.photos/seed/regulation/1080/720",
                    width = 1080,
                    height = 720,
                ),
            ),
        ),
    )
}

/**
 * Main-state sample: four ranked players, the fourth passing null as its last value, and one
 * history event with three placements. Both lists set isEndReached and pageNum = 1, so each is
 * marked as having no further pages.
 */
internal fun previewTournamentDataUiState(): TournamentDataUiState {
    return TournamentDataUiState(
        args = TournamentDataArgs("t1", "s1", true),
        playerRankingsState = PagedListUiState(
            items = listOf(
                TournamentPlayerRankingUiModel("p1", 1, "p1", "郑肖淮", 1200, 50_000),
                TournamentPlayerRankingUiModel("p2", 2, "p2", "赵汝亮", 980, 30_000),
                TournamentPlayerRankingUiModel("p3", 3, "p3", "楚秉杰", 760, 20_000),
                TournamentPlayerRankingUiModel("p4", 4, "p4", "张泰铭", 540, null),
            ),
            isEndReached = true,
            pageNum = 1,
        ),
        historyState = PagedListUiState(
            items = listOf(
                TournamentHistoryEventUiModel(
                    id = "h1",
                    year = 2025,
                    eventName = "中式八球大师赛",
                    city = "秦皇岛",
                    placements = listOf(
                        TournamentHistoryPlacementUiModel(1, "p1", "郑肖淮"),
                        TournamentHistoryPlacementUiModel(2, "p2", "赵汝亮"),
                        TournamentHistoryPlacementUiModel(3, "p3", "楚秉杰"),
                    ),
                ),
            ),
            isEndReached = true,
            pageNum = 1,
        ),
    )
}
