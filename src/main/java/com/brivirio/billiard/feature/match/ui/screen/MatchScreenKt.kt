/*
 * Renders the match list screen from a MatchUiState: a top bar, a refresh banner, then one of a
 * loading view, an error view, an empty view or a paged list that can pull to load earlier
 * matches. User actions leave only as MatchUiEvent values through onEvent, and the state is only
 * read here. The list keeps its visible position while earlier pages are prepended by recording
 * the first visible battle group before the load and scrolling back to it afterwards. Two feature
 * guides run in order: the tab guide once content has loaded without error, then the reservation
 * guide once the tab guide is completed and hidden and an Upcoming match exists.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.analytics.rememberExposureTracker
import com.brivirio.billiard.core.ui.component.BilliardEmptyMatchContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemDefaults
import com.brivirio.billiard.core.ui.component.BilliardRefreshLoadingIndicator
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideArrowAlign
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideArrowStyle
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideKey
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideOverlay
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideStepUi
import com.brivirio.billiard.core.ui.featureguide.rememberFeatureGuideSession
import com.brivirio.billiard.core.ui.paging.BilliardMatchListInitialPositionEffect
import com.brivirio.billiard.core.ui.paging.BilliardMatchListSectionPosition
import com.brivirio.billiard.core.ui.paging.PagedPullToLoadPreviousBox
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.vm.MatchTab
import com.brivirio.billiard.feature.match.ui.vm.MatchUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchUiState

@Composable
internal fun MatchScreenContent(
    state: MatchUiState,
    positionRequestKey: Any?,
    matchTabHoleInWindow: Rect?,
    onEvent: (MatchUiEvent) -> Unit,
    onRequireLogin: (onAuthed: () -> Unit) -> Unit,
) {
    // Handed to the list content as groupFocusRect; its current value is the hole the reservation
    // guide tries to show on, and it is an effect key, so any change re-runs that guide's effect.
    val bellHole = remember { mutableStateOf<Rect?>(null) }
    // One list state is shared by initial positioning, anchor restore, the pull box and the list
    // content, so all of them see and move the same scroll position.
    val listState = rememberLazyListState()
    val dateHeaderHeight = BilliardMatchListItemDefaults.DateHeaderHeight

    val topGuideSession = rememberFeatureGuideSession(FeatureGuideKey.MatchTab, 1)
    val bellGuideSession = rememberFeatureGuideSession(FeatureGuideKey.MatchReservation, 1)

    // Forwards each reported exposure as MatchExposed with the same match id and index.
    val exposureTracker = rememberExposureTracker { matchId, index ->
        onEvent(MatchUiEvent.MatchExposed(matchId, index))
    }

    // 第一场可预约场次的气泡引导：找第一个 Upcoming match id
    val firstUpcomingMatchId = remember(state.sections) {
        // Walks sections, then groups, then each group's firstBattle before its extraBattles, so
        // the result is the first Upcoming battle in display order, or null if none is Upcoming;
        // the lazy sequence stops at the first hit.
        state.sections.asSequence()
            .flatMap { it.groups.asSequence() }
            .flatMap { group ->
                sequenceOf(group.firstBattle) + group.extraBattles.asSequence()
            }
            .firstOrNull { it.status == MatchStatus.Upcoming }
            ?.id
    }

    // Keys in list order: a header per section, then each group key, then one footer at the end;
    // an index here is used as a lazy-list index, so it must match the order in which the list
    // emits items. Example: sections A with groups g1, g2 and B with g3 give header:A, g1, g2,
    // header:B, g3, later_pagination_footer, so g3 is index 4.
    val flatItemKeys = remember(state.sections) {
        state.sections.flatMap { section ->
            buildList {
                add("header:${section.dateKey}")
                section.groups.forEach { group -> add(group.key) }
            }
        } + "later_pagination_footer"
    }
    // Kept across the two runs of the effect below, the one when loading starts and the one when
    // it ends.
    var pendingAnchorKey by remember { mutableStateOf<Any?>(null) }
    var pendingAnchorOffset by remember { mutableIntStateOf(0) }

    // 加载更早数据时记下首个可见对局组及其偏移，加载结束后滚回该项，保持可视位置不跳动
    LaunchedEffect(state.isLoadingEarlier) {
        // When loading starts, only items whose content type is battle_group can be anchors; an
        // item partly scrolled above the top has a negative offset, which is clamped to 0.
        if (state.isLoadingEarlier) {
            val anchor = listState.layoutInfo.visibleItemsInfo
                .firstOrNull { it.contentType == "battle_group" }
            pendingAnchorKey = anchor?.key
            pendingAnchorOffset = (anchor?.offset ?: 0).coerceAtLeast(0)
        } else {
            // Nothing was recorded, as on the first composition with no load running or when no
            // battle group was visible, so there is nothing to restore.
            val anchorKey = pendingAnchorKey ?: return@LaunchedEffect
            pendingAnchorKey = null
            // indexOf gives -1 when the anchor key is no longer in the list, and then no scroll
            // happens.
            val index = flatItemKeys.indexOf(anchorKey)
            if (index >= 0) {
                // The recorded offset is negated so the anchor sits that far below the viewport
                // start again, even though prepended items have moved its index.
                listState.scrollToItem(index, -pendingAnchorOffset)
            }
        }
    }

    // Gets per-section date key, group count and each group's first battle time; a null request
    // key becomes Unit, and isLive is true only on the Live tab.
    BilliardMatchListInitialPositionEffect(
        listState = listState,
        sections = remember(state.sections) {
            state.sections.map {
                BilliardMatchListSectionPosition(
                    dateKey = it.dateKey,
                    itemCount = it.groups.size,
                    matchTimes = it.groups.map { g -> g.firstBattle.time },
                )
            }
        },
        hasLoaded = state.hasLoaded,
        requestKey = positionRequestKey ?: Unit,
        isLive = state.selectedTab == MatchTab.Live,
    )

    // True only when loading has finished with no sections and no initial error; it selects the
    // empty view below.
    val contentReady = state.hasLoaded && state.sections.isEmpty() && state.initialError == null
    // Every battle of every group, in display order, rebuilt on each composition; its emptiness
    // gates the refresh banner and the earlier-page footer.
    val matchItems = state.sections.flatMap { section ->
        section.groups.flatMap { group ->
            listOf(group.firstBattle) + group.extraBattles
        }
    }
    // 顶部引导：等内容就绪/区域量测后再 tryShow
    LaunchedEffect(
        topGuideSession.isCompleted(),
        matchTabHoleInWindow,
        state.hasLoaded,
        state.initialError,
    ) {
        // Once completed, the tab guide is never offered again; while it is not completed, a newly
        // measured tab rect re-runs this effect and retries with it.
        if (topGuideSession.isCompleted()) return@LaunchedEffect
        // 内容就绪后再 show
        if (state.hasLoaded && state.initialError == null) {
            // The rect may still be null here.
            topGuideSession.tryShow(matchTabHoleInWindow)
        }
    }
    // 预约气泡引导：须等顶部引导完成且不可见后才 show
    LaunchedEffect(
        bellGuideSession.isCompleted(),
        topGuideSession.isCompleted(),
        topGuideSession.visible,
        bellHole.value,
        firstUpcomingMatchId,
        state.hasLoaded,
    ) {
        // Stops for good once this guide is completed, and waits while nothing has loaded or the
        // initial load failed.
        if (bellGuideSession.isCompleted()) return@LaunchedEffect
        if (!state.hasLoaded || state.initialError != null) return@LaunchedEffect
        val upcoming = firstUpcomingMatchId
        // Completion alone is not enough: the tab guide must also be hidden, so the two overlays
        // never compete.
        val topDone = topGuideSession.isCompleted() && !topGuideSession.visible
        if (topDone) {
            // 无 Upcoming：不 show
            if (upcoming == null) {
                // With no Upcoming match the hole is cleared and the guide is not shown.
                bellGuideSession.updateHole(null)
                return@LaunchedEffect
            }
            // Otherwise the hole is cleared until the tab guide finishes.
            bellGuideSession.tryShow(bellHole.value)
        } else {
            // 顶部引导尚未结束
            bellGuideSession.updateHole(null as Rect?)
        }
    }

    // The guide overlays below are drawn after this column, so they cover it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.surface),
    ) {
        MatchTopBar(
            tab = state.selectedTab,
            platforms = state.platforms,
            selectedPlatformIndex = state.selectedPlatformIndex,
            isFilterVisible = state.isPlatformFilterVisible,
            onTabSelected = { onEvent(MatchUiEvent.SelectTab(it)) },
            onFilterClick = { onEvent(MatchUiEvent.TogglePlatformFilter) },
            onPlatformSelected = { onEvent(MatchUiEvent.SelectPlatform(it)) },
        )

        // 刷新时 items 未清空，用小横幅提示；首载见 isInitialLoading，仍用 BilliardLoadingContent
        BilliardRefreshLoadingIndicator(
            visible = state.isRefreshing && matchItems.isNotEmpty(),
        )

        // Branch order sets priority: initial loading, then initial error, then the empty view,
        // then the list.
        when {
            state.isInitialLoading -> {
                BilliardLoadingContent(
                    modifier = Modifier
                        .weight(1f),
                    backgroundColor = BilliardTheme.colors.surface,
                )
            }

            state.initialError != null -> {
                BilliardErrorContent(
                    error = state.initialError,
                    onRetry = { onEvent(MatchUiEvent.RetryInitial) },
                    modifier = Modifier
                        .weight(1f),
                    backgroundColor = BilliardTheme.colors.surface,
                )
            }

            contentReady -> {
                BilliardEmptyMatchContent(
                    message = when (state.selectedTab) {
                        // Live shows two messages; All and Replay share one message and pass 0 for
                        // message2.
                        MatchTab.Live -> R.string.match_empty_live
                        MatchTab.All,
                        MatchTab.Replay,
                        -> R.string.match_empty
                    },
                    message2 = when (state.selectedTab) {
                        MatchTab.Live -> R.string.match_empty_replay
                        MatchTab.All,
                        MatchTab.Replay,
                        -> 0
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    backgroundColor = BilliardTheme.colors.surface,
                )
            }

            else -> {
                // Pulling is off while either direction is loading or the earliest page has been
                // reached; onLoadPrevious checks the earlier flags again, so LoadEarlier is not
                // sent during a load or after the end.
                PagedPullToLoadPreviousBox(
                    listState = listState,
                    canLoadPrevious = !state.isLoadingEarlier && !state.isLoadingLater && !state.isEarlierEndReached,
                    isLoadingPrevious = state.isLoadingEarlier,
                    onLoadPrevious = {
                        if (!state.isLoadingEarlier && !state.isEarlierEndReached) {
                            // Emitted only when no earlier load is running and the end has not
                            // been reached.
                            onEvent(MatchUiEvent.LoadEarlier)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    hasPersistentPreviousStatus = state.earlierError != null,
                    previousStatus = { isPullingEarlier, isPullLoadingVisible ->
                        if (isPullLoadingVisible ||
                            state.earlierError != null ||
                            (state.isEarlierEndReached && isPullingEarlier)
                        ) {
                            // The footer shows while the pull loading indicator is visible, while
                            // an earlier-page error persists, or while the user pulls after the
                            // end has been reached; its retry sends RetryEarlier.
                            PaginatedLazyColumnFooter(
                                isPullLoadingVisible,
                                state.earlierError,
                                state.isEarlierEndReached,
                                matchItems.isNotEmpty(),
                                { onEvent(MatchUiEvent.RetryEarlier) },
                            )
                        }
                    },
                ) { isPulling, isPreviousLoadActive ->
                    matchScreenContentLambda17_6(
                        laterListState = listState,
                        onEvent = onEvent,
                        topContentPadding = 0.dp,
                        state = state,
                        requestWithActiveSession = onRequireLogin,
                        focusedGroupKey = firstUpcomingMatchId,
                        exposureTracker = exposureTracker,
                        matches = matchItems,
                        groupFocusRect = bellHole,
                        isPullingEarlier = isPulling,
                        pullFlag = isPreviousLoadActive,
                    )
                }
            }
        }
    }

    // 引导 Overlay 叠在内容之上
    if (topGuideSession.visible) {
        // At most one overlay is shown, and the tab guide takes precedence; the arrow is placed at
        // the hole's horizontal center, or gets null when there is no hole.
        val hole = topGuideSession.holeRect
        val step = FeatureGuideStepUi(
            title = stringResource(R.string.feature_guide_match_1_title),
            description = stringResource(R.string.feature_guide_match_1_desc),
            primaryLabel = stringResource(CoreUiR.string.feature_guide_got_it),
            secondaryLabel = stringResource(CoreUiR.string.feature_guide_close),
        )
        // Got it finishes the session as its last step; close goes through skip or close instead.
        FeatureGuideOverlay(
            visible = true,
            holeInRoot = hole,
            step = step,
            onPrimaryClick = { topGuideSession.onPrimary(isLastStep = true) },
            onSecondaryClick = { topGuideSession.onSkipOrClose() },
            tooltipGap = Dp(12f),
            arrowStyle = FeatureGuideArrowStyle(align = FeatureGuideArrowAlign.Custom, customXInWindow = hole?.center?.x),
        )
    } else if (bellGuideSession.visible) {
        // Same overlay for the reservation guide, pointing at the rect taken from the focused
        // upcoming group.
        val hole = bellGuideSession.holeRect
        val step = FeatureGuideStepUi(
            title = stringResource(R.string.feature_guide_match_2_title),
            description = stringResource(R.string.feature_guide_match_2_desc),
            primaryLabel = stringResource(CoreUiR.string.feature_guide_got_it),
            secondaryLabel = stringResource(CoreUiR.string.feature_guide_close),
        )
        // Both actions end the session the same way as for the tab guide.
        FeatureGuideOverlay(
            visible = true,
            holeInRoot = hole,
            step = step,
            onPrimaryClick = { bellGuideSession.onPrimary(isLastStep = true) },
            onSecondaryClick = { bellGuideSession.onSkipOrClose() },
            tooltipGap = Dp(12f),
            arrowStyle = FeatureGuideArrowStyle(align = FeatureGuideArrowAlign.Custom, customXInWindow = hole?.center?.x),
        )
    }
}
