package com.brivirio.billiard.feature.match.ui.screen

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.CollapseDragHost
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.CollapsingMatchHeader
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailCollapseState
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailHeader
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailTokens
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchLiveScoreStrip
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.matchDetailPlayerAreaHeight
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailMediaMode
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTab
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiState
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

@Composable
private fun MatchDetailContent(
    modifier: Modifier,
    state: MatchDetailUiState,
    isInputMode: Boolean,
    onDismissInput: () -> Unit,
    onInputModeChange: (Boolean) -> Unit,
    onTabSelected: (MatchDetailTab) -> Unit,
    onRetryMessage: (String) -> Unit,
    onRetryChat: () -> Unit,
    onRetryChatHistory: () -> Unit,
    onLoadPreviousChatHistory: () -> Unit,
    onRetryLiveTimeline: () -> Unit,
    onRefreshLiveTab: () -> Unit,
    onLoadMoreLiveTimeline: () -> Unit,
    onRetryLoadMoreLiveTimeline: () -> Unit,
    onRetryPlayerStats: () -> Unit,
    onRetryMatchRecord: () -> Unit,
    onMatchRecordClick: (String) -> Unit,
    onMatchRecordMediaClick: (String, Boolean, Boolean) -> Unit,
    onPlayerClick: (String) -> Unit,
    onSupportClick: (String) -> Unit,
    onDraftChanged: (String) -> Unit,
    onSendMessage: () -> Unit,
    onWatchLive: () -> Unit,
    onWatchReplay: () -> Unit,
    onBack: () -> Unit,
    onShareClick: () -> Unit,
    onReservedClick: () -> Unit
) {
    // 页内输入模式状态。
    var inputModeActive by remember { mutableStateOf(false) }
    // The lambda is remembered so the chat panel gets the same instance on every recomposition. It
    // only flips inputModeActive, which then drives isAtBottom for the chat list.
    val onInputModeStateChange: (Boolean) -> Unit = remember { { value: Boolean -> inputModeActive = value } }
    // If there is no detail yet, nothing below is composed and none of the effects run. Only the
    // remembered values above this line survive until detail arrives.
    val detail = state.detail ?: return
    val tabs = state.tabs
    // Media counts only when a mode is set and the URL is not blank. A mode with a blank URL falls
    // back to the collapsing header.
    val hasMedia = state.mediaMode != MatchDetailMediaMode.None && state.mediaUrl.isNotBlank()
    // 读取状态栏高度。
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    val density = LocalDensity.current
    // 详情页的折叠状态与滚动连接器绑定在一起。
    val collapseState = remember { MatchDetailCollapseState() }
    val connection = remember(collapseState) { collapseState.nestedScrollConnection() }
    // 折叠距离包含状态栏占位。
    val statusPx = with(density) { statusBarTop.toPx() }
    // The collapse distance covers the player area plus the status bar height. With media it is
    // still used for the placeholder height, but collapsing is disabled because maxCollapsePx is
    // 0.
    val playerAreaPx = with(density) { (matchDetailPlayerAreaHeight + statusBarTop).toPx() }
    // 有媒体时常驻视频区域，不能把头部状态栏/返回按钮交给滚动折叠处理。
    val maxCollapsePx = if (hasMedia) 0f else playerAreaPx
    // 组合完成后同步最大折叠高度。
    SideEffect {
        // This runs after every successful composition. When the maximum shrinks, for example to 0
        // when media appears, the offset is clamped back into the range -maxCollapsePx to 0 so the
        // header never stays collapsed past the new limit.
        collapseState.maxCollapsePx = maxCollapsePx
        if (collapseState.offsetPx < -maxCollapsePx) {
            collapseState.offsetPx = -maxCollapsePx
        }
    }

    // 媒体显示状态变化时，复位滚动折叠进度。
    LaunchedEffect(hasMedia) {
        // This also runs on first composition. Whenever media shows or hides, any collapse
        // progress is dropped and the header starts fully expanded.
        collapseState.offsetPx = 0f
    }

    // 头部剩余高度：完全展开时等于 playerAreaPx，完全折叠时为 0。
    val expandedProgress = (collapseState.offsetPx + playerAreaPx).coerceIn(0f, playerAreaPx)
    // 仅在头部折叠进状态栏区域后填充状态栏。
    val collapsedStatusInset = with(density) {
        (if (hasMedia) 0f else (statusPx - expandedProgress).coerceAtLeast(0f)).toDp()
    }

    // 状态栏图标颜色随头部折叠切换；全屏时不修改系统栏外观。
    val context = LocalContext.current
    // Example: status bar 24dp and player area 200dp at density 3 give statusPx 72 and
    // playerAreaPx 672. An offset of -600 leaves 72px of header, so the icons switch to dark.
    // Light-appearance status bars mean dark icons.
    val useDarkStatusContent = hasMedia.not() && expandedProgress <= statusPx
    SideEffect {
        // While fullscreen, the system bar appearance is left untouched so this screen does not
        // override it.
        if (!state.mediaFullscreen) {
            (context as? Activity)?.window?.let { window ->
                WindowInsetsControllerCompat(window, window.decorView)
                    .isAppearanceLightStatusBars = useDarkStatusContent
            }
        }
    }
    // 离开页面时恢复状态栏外观。
    DisposableEffect(context) {
        // This runs on leaving and also when the context changes. It always writes true and does
        // not restore whatever value was there before.
        onDispose {
            (context as? Activity)?.window?.let { window ->
                WindowInsetsControllerCompat(window, window.decorView)
                    .isAppearanceLightStatusBars = true
            }
        }
    }

    // ==================== 多标签头部 + Pager ====================
    // 滑动翻页与点击标签时都会调用 onTabSelected。
    val pagerState = rememberPagerState(initialPage = 0) { tabs.size.coerceAtLeast(1) }
    val scope = rememberCoroutineScope()
    // The settledPage collector runs for as long as pagerState and tabs stay the same. These
    // updated-state holders let it read the latest tabs and selected tab without restarting the
    // collection.
    val currentTabs by rememberUpdatedState(tabs)
    val currentTab by rememberUpdatedState(state.selectedTab)

    // 状态 -> Pager：启动时跳到当前选中标签所在页，仅在页码不同时跳转。
    LaunchedEffect(pagerState, tabs) {
        // With zero or one tab the pager has exactly one page (the count is coerced to at least
        // 1), so there is never anything to jump to.
        if (tabs.size >= 2) {
            // If the selected tab is not in the list, indexOfFirst gives -1, which is coerced to
            // page 0.
            val targetIndex = tabs.indexOfFirst { it.tab == currentTab }.coerceAtLeast(0)
            if (pagerState.currentPage != targetIndex) {
                pagerState.scrollToPage(targetIndex)
            }
        }
        // Pager -> 状态：settledPage 变化时（跳过首个值）通知 onTabSelected。
        snapshotFlow { pagerState.settledPage }
            .distinctUntilChanged()
            .drop(1)
            .collect { page ->
                val tab = currentTabs.getOrNull(page)?.tab
                // If the settled page already matches the selected tab, the callback is skipped.
                // This stops a jump made from state (the scrollToPage above) from reporting the
                // same tab back as a new selection.
                if (tab != null && tab != currentTab) {
                    onTabSelected(tab)
                }
            }
    }

    // 标签点击：通知 onTabSelected 并驱动 Pager 跳页。
    val onTabClick: (MatchDetailTab) -> Unit = { tab ->
        onTabSelected(tab)
        if (tabs.size >= 2) {
            val targetIndex = tabs.indexOfFirst { it.tab == tab }
            // If the tab is not in the list (-1) or is already current, the pager is not moved.
            // onTabSelected has still been called above.
            if (targetIndex >= 0 && targetIndex != pagerState.currentPage) {
                // scrollToPage suspends, so it is launched in the composition scope. It jumps
                // straight to the page without animating.
                scope.launch { pagerState.scrollToPage(targetIndex) }
            }
        }
    }

    Column(modifier = modifier.fillMaxSize().background(MatchDetailTokens.pageBackground)) {
        if (hasMedia) {
            // 有媒体时为播放器区域预留占位高度。
            Box(modifier = Modifier.fillMaxWidth().height(matchDetailPlayerAreaHeight + statusBarTop))
            // 播放器下方显示比分条。
            MatchLiveScoreStrip(detail = detail, onPlayerClick = onPlayerClick, onSupportClick = onSupportClick)
        } else {
            // If the series name is blank, the generic detail title is used instead.
            val mediaTitle = state.series.ifBlank { stringResource(R.string.match_detail_title) }
            CollapsingMatchHeader(
                height = with(density) { expandedProgress.toDp() },
                collapseState = collapseState
            ) {
                MatchDetailHeader(
                    title = mediaTitle,
                    detail = detail,
                    onBack = onBack,
                    onPlayerClick = onPlayerClick,
                    onWatchLive = onWatchLive,
                    onWatchReplay = onWatchReplay,
                    onShareClick = onShareClick,
                    onReservedClick = onReservedClick
                )
            }
        }

        // 展开时不占高度；折叠后填充状态栏，保持底部内容延续统一背景。
        if (collapsedStatusInset > 0.dp) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(collapsedStatusInset)
                    .background(MatchDetailTokens.pageBackground)
            )
        }

        MatchTabs(tabs, state.selectedTab, onTabClick)
        Box(modifier = Modifier
            .fillMaxWidth()
            .weight(1f)) {
            if (tabs.isEmpty()) {
                // With no tabs there is no pager, but this empty host still feeds drags into the
                // nested-scroll connection so the header can collapse.
                CollapseDragHost(modifier = Modifier.fillMaxSize().nestedScroll(connection)) { }
            } else {
                // 单页或输入模式下禁用横向滑动。
                val pagerUserScrollEnabled = tabs.size >= 2 && !isInputMode
                // One neighbour page is kept composed only when swiping between pages is possible.
                val pagerBeyondViewportPageCount = if (tabs.size >= 2) 1 else 0
                HorizontalPager(
                    state = pagerState,
                    // 下方直接使用外层 weight 约束后的可用高度。
                    modifier = Modifier.fillMaxSize(),
                    beyondViewportPageCount = pagerBeyondViewportPageCount,
                    userScrollEnabled = pagerUserScrollEnabled,
                    // 按稳定的标签标识保存状态，而不是按容易变化的页码索引。
                    key = { index -> tabs.getOrNull(index)?.tab ?: index }
                ) { page ->
                    // 外层 Box 的 weight 约束负责提供高度。
                    val contentModifier = Modifier.fillMaxWidth()
                    // A page index outside the tab list gives null here and renders nothing.
                    when (tabs.getOrNull(page)?.tab) {
                        MatchDetailTab.ReviewIntro -> ReviewIntro(state.reviewIntro, detail.title, contentModifier)
                        MatchDetailTab.MatchAnalysis -> MatchReportDetailSection(
                            publicAnalysis = state.publicAnalysis,
                            freePublicContent = state.freePublicContent,
                            contentGate = state.competitionContentGate,
                            contentRetryMessage = state.competitionContentRetryMessage,
                            modifier = contentModifier
                        )
                        MatchDetailTab.MatchOdds -> {
                            val oddsRef = detail.odds?.firstOrNull()
                            // Odds are shown only when the gate is Available and the detail has at
                            // least one odds entry. The rows themselves come from state.vm_ODS, or
                            // an empty list if that is null.
                            val oddsAvailable = state.oddsGate == PublicCompetitionContentGate.Available && oddsRef != null
                            if (oddsAvailable) {
                                OddsPanelSection(
                                    oddsRef = state.vm_ODS ?: emptyList(),
                                    hasMatch = true,
                                    leftTeamName = detail.left.name ?: "",
                                    rightTeamName = detail.right.name ?: "",
                                    modifier = contentModifier
                                )
                            } else {
                                Box(modifier = contentModifier.padding(24.dp), contentAlignment = Alignment.Center) {
                                    Text(
                                        text = state.oddsRetryMessage ?: when (state.oddsGate) {
                                            PublicCompetitionContentGate.Loading ->
                                                stringResource(R.string.match_detail_odds_loading)
                                            PublicCompetitionContentGate.Failed ->
                                                stringResource(R.string.match_detail_odds_failed)
                                            // This branch is reached when the gate is Available
                                            // but the detail carries no odds entry.
                                            PublicCompetitionContentGate.Available ->
                                                stringResource(R.string.match_detail_odds_unavailable)
                                        },
                                        color = if (state.oddsGate == PublicCompetitionContentGate.Failed) {
                                            MatchDetailTokens.red
                                        } else {
                                            MatchDetailTokens.darkGray
                                        }
                                    )
                                }
                            }
                        }
                        // Both live tabs share one pager. initialTab tells it which of the two it
                        // opened on.
                        MatchDetailTab.LiveTimeline,
                        MatchDetailTab.LiveStats -> MatchLivePager(
                            liveData = state.liveTimelineData,
                            liveLoading = state.liveTimelineLoading,
                            liveError = state.liveTimelineError,
                            liveUpdatedAt = state.liveTimelineUpdatedAt,
                            isLoadingMore = state.liveTimelineLoadingMore,
                            loadMoreError = state.liveTimelineLoadMoreError,
                            canLoadMore = state.liveTimelineCanLoadMore,
                            competitionStatus = detail.status,
                            playerAvatars = detail.vm_PLYINFO,
                            text = { stringResource(it) },
                            onRetry = onRetryLiveTimeline,
                            onRefresh = onRefreshLiveTab,
                            onLoadMore = onLoadMoreLiveTimeline,
                            onRetryLoadMore = onRetryLoadMoreLiveTimeline,
                            initialTab = state.selectedTab,
                            modifier = contentModifier
                        )

                        // When there is an error, availability is passed as null so the error
                        // takes precedence over the player state.
                        MatchDetailTab.PlayerStats -> {
                            PlayerStatsPager(
                                leftStats = state.leftPlayerStats,
                                rightStats = state.rightPlayerStats,
                                maxNineBallScore = state.maxNineBallScore,
                                winRate = state.winRate,
                                record = state.record,
                                loading = state.playerStatsLoading,
                                error = state.playerStatsError,
                                availability = if (state.playerStatsError == null) detail.hotPlayerState else null,
                                onRetry = onRetryPlayerStats,
                                modifier = contentModifier
                            )
                        }
                        MatchDetailTab.MatchRecord -> MatchRecordSection(
                            matches = state.matchRecords,
                            loading = state.matchRecordLoading,
                            error = state.matchRecordError,
                            hotPlayerState = detail.hotPlayerState,
                            onRetry = onRetryMatchRecord,
                            onMatchClick = onMatchRecordClick,
                            onMediaClick = onMatchRecordMediaClick,
                            modifier = contentModifier
                        )
                        MatchDetailTab.LiveChat -> {
                            // The list is treated as not at the bottom while the page's input mode
                            // is active.
                            ChatMessageListLoadPanel(
                                messages = state.chatMessages,
                                isAtBottom = !inputModeActive,
                                isRefreshing = state.chatRefreshing,
                                refreshError = state.chatRefreshError,
                                isLoadingHistory = state.chatHistoryLoading,
                                loadedHistoryTried = state.chatHistoryTried,
                                historyError = state.chatHistoryError,
                                onRefresh = onRetryChat,
                                onRetryChatHistory = onRetryChatHistory,
                                onLoadHistory = onLoadPreviousChatHistory,
                                onRetryMessage = onRetryMessage,
                                onInputModeChange = onInputModeStateChange,
                                modifier = contentModifier
                            )
                        }
                        else -> { } // 不应出现在 tabs 列表中
                    }
                }
            }
        }

    }
}
