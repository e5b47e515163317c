/*
 * Shows the match list screen and its top bar. MatchScreen turns counters passed in by the caller
 * into one-shot view model events: it saves which value of each counter it has already handled, so
 * an increase is acted on once. It also collects the view model's effects and shows the
 * notification-settings and subscribe dialogs when the collector sets their flags. The screen
 * content gets the state plus a string key that changes when the list position should be set
 * again. The top bar has three centred tabs and a filter button that opens a popup with one choice
 * per platform.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.analytics.ExposureTracker
import com.brivirio.billiard.core.data.repository.EventPlatform
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.media.FloatingMediaSession
import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardFilterIcon
import com.brivirio.billiard.core.ui.component.BilliardMatchBattleGroupItem
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelKind
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchDateHeader
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemVariant
import com.brivirio.billiard.core.ui.component.immersiveTopBarInsets
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.permission.NotificationPermissionSettingsDialog
import com.brivirio.billiard.core.ui.permission.openAppNotificationSettings
import com.brivirio.billiard.core.ui.permission.rememberNotificationPermissionRequester
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.vm.MatchTab
import com.brivirio.billiard.feature.match.ui.vm.MatchUiEffect
import com.brivirio.billiard.feature.match.ui.vm.MatchUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchUiState
import com.brivirio.billiard.feature.match.ui.vm.MatchViewModel

/**
 * Each request id is compared with a rememberSaveable "handled" copy. A value is acted on only
 * when it rises above what was last seen, so saved-state restoration does not replay an old
 * request. The default of 0 never counts as pending, because the handled ids also start at 0.
 */
@Composable
fun MatchScreen(
    repository: MatchRepository,
    refreshToTodayRequestId: Long = 0L,
    selectLiveTabRequestId: Long = 0L,
    selectReplayTabRequestId: Long = 0L,
    selectAllTabRequestId: Long = 0L,
    matchTabHoleInWindow: Rect? = null,
    onOpenMatchDetail: (matchId: String, openLiveVideo: Boolean, openReplayVideo: Boolean) -> Unit = { _, _, _ -> },
    onOpenPlayerProfile: (playerId: String) -> Unit = {},
    onRequireLogin: (action: () -> Unit) -> Unit = { action -> action() },
    viewModel: MatchViewModel = viewModel(factory = MatchViewModel.factory(repository)),
) {
    // collectAsState recomposes the screen on every state emission. The effects below read this
    // delegate's value at the moment they run.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val requestNotificationPermission = rememberNotificationPermissionRequester()
    // Kept as a MutableState object rather than only a delegated var, so the same holder can be
    // passed to MatchEffectCollector. The collector can then open the dialog by writing to it.
    val notificationSettingsState = rememberSaveable { mutableStateOf(false) }
    var showNotificationSettings by notificationSettingsState
    val subscribeHintState = rememberSaveable { mutableStateOf(false) }
    var showSubscribeHint by subscribeHintState
    // handledRefreshId records every refresh id seen. acceptedRefreshId records only ids that
    // actually started a refresh. For example, id 4 arriving mid-refresh sets handled to 4 but
    // leaves accepted at 3.
    var handledRefreshId by rememberSaveable { mutableLongStateOf(0L) }
    var acceptedRefreshId by rememberSaveable { mutableLongStateOf(0L) }
    var handledSelectLiveTabId by rememberSaveable { mutableLongStateOf(0L) }
    var handledSelectReplayTabId by rememberSaveable { mutableLongStateOf(0L) }
    var handledSelectAllTabId by rememberSaveable { mutableLongStateOf(0L) }

    // Only the first pending tab request (live, then replay, then all) is applied on entry.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs when the screen enters composition, not when
        // these ids change later. A request that loses to an earlier branch keeps its handled id
        // unchanged. It therefore stays pending for the next run of this effect.
        val shouldSelectLive = selectLiveTabRequestId > handledSelectLiveTabId
        val shouldSelectReplay = selectReplayTabRequestId > handledSelectReplayTabId
        val shouldSelectAll = selectAllTabRequestId > handledSelectAllTabId
        when {
            shouldSelectLive -> {
                handledSelectLiveTabId = selectLiveTabRequestId
                viewModel.onEvent(MatchUiEvent.EnterWithTab(MatchTab.Live))
            }
            shouldSelectReplay -> {
                handledSelectReplayTabId = selectReplayTabRequestId
                viewModel.onEvent(MatchUiEvent.EnterWithTab(MatchTab.Replay))
            }
            shouldSelectAll -> {
                handledSelectAllTabId = selectAllTabRequestId
                viewModel.onEvent(MatchUiEvent.EnterWithTab(MatchTab.All))
            }
            else -> viewModel.onEvent(MatchUiEvent.Enter)
        }
    }

    // Restarts whenever the caller passes a new id. An id at or below the handled one is ignored,
    // which covers a restored handledRefreshId that equals the current request.
    LaunchedEffect(refreshToTodayRequestId) {
        if (refreshToTodayRequestId <= handledRefreshId) return@LaunchedEffect
        handledRefreshId = refreshToTodayRequestId
        // The id is marked handled even when a refresh is already running, so a request that
        // arrives mid-refresh is dropped rather than queued.
        if (!state.isRefreshing) {
            acceptedRefreshId = refreshToTodayRequestId
            viewModel.onEvent(MatchUiEvent.RefreshToToday)
        }
    }

    // positionSessionLoaded keeps the last hasLoaded value seen, so only a false-to-true change
    // increments the counter. For example, true to false to true moves the session from 1 to 2,
    // while repeated true values leave it alone.
    var positionSession by rememberSaveable { mutableIntStateOf(0) }
    var positionSessionLoaded by rememberSaveable { mutableStateOf(false) }

    // A new position session starts each time the list becomes loaded.
    LaunchedEffect(state.hasLoaded) {
        if (state.hasLoaded && !positionSessionLoaded) positionSession++
        positionSessionLoaded = state.hasLoaded
    }

    // Collection restarts if the view model, context or permission requester changes. The
    // collector gets the navigation callbacks, the requester and both dialog flag holders, so
    // effects can navigate, request permission or raise a dialog.
    LaunchedEffect(viewModel, context, requestNotificationPermission) {
        viewModel.effects.collect(
            MatchEffectCollector(
                onOpenMatchDetail,
                onOpenPlayerProfile,
                requestNotificationPermission,
                context,
                notificationSettingsState,
                subscribeHintState,
            ),
        )
    }

    // The fingerprint changes whenever a refresh is accepted, a position session starts, the
    // refreshing flag flips, or the tab or platform changes (a reload that ends before a frame has
    // shown hasLoaded false starts no session). For example, "3:2:false:All:0" becomes
    // "3:2:true:All:0" once refresh 3 starts.
    // remember(viewModel) keeps the onEvent reference stable across recompositions.
    MatchScreenContent(
        state = state,
            positionRequestKey =
                "${acceptedRefreshId}:$positionSession:${state.isRefreshing}:${state.selectedTab}:${state.selectedPlatformIndex}",
        matchTabHoleInWindow = matchTabHoleInWindow,
        onEvent = remember(viewModel) { viewModel::onEvent },
        onRequireLogin = onRequireLogin,
    )

    // Both buttons clear the flag. Opening settings clears it before leaving for the system
    // settings, so the dialog is already gone on return.
    if (showNotificationSettings) {
        NotificationPermissionSettingsDialog(
            onDismiss = { showNotificationSettings = false },
            onOpenSettings = {
                showNotificationSettings = false
                openAppNotificationSettings(context)
            },
        )
    }

    // Each button hides the dialog first and then reports which choice closed it, so the view
    // model learns the outcome exactly once.
    if (showSubscribeHint) {
        BilliardConfirmDialog(
            title = stringResource(R.string.common_match_reservation_subscribe_title),
            message = stringResource(R.string.common_match_reservation_subscribe_message),
            confirmText = stringResource(R.string.common_confirm),
            dismissText = stringResource(R.string.common_cancel),
            onConfirm = {
                showSubscribeHint = false
                viewModel.onEvent(MatchUiEvent.SubscribeHintConfirmed)
            },
            onDismiss = {
                showSubscribeHint = false
                viewModel.onEvent(MatchUiEvent.SubscribeHintCancelled)
            },
        )
    }
}

/**
 * isFilterVisible is passed on as the dropdown's expanded flag. The arguments are passed by
 * position in an order that differs from this function's own parameters, so any reordering of
 * MatchTopBarContent's parameters must be matched here.
 */
@Composable
internal fun MatchTopBar(
    tab: MatchTab,
    platforms: List<EventPlatform>,
    selectedPlatformIndex: Int,
    isFilterVisible: Boolean,
    onTabSelected: (MatchTab) -> Unit,
    onFilterClick: () -> Unit,
    onPlatformSelected: (Int) -> Unit
) {
    Surface(
        color = BilliardTheme.colors.surface,
        modifier = Modifier.fillMaxWidth()
    ) {
        MatchTopBarContent(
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
 * Reads the holder's current value. When called from composition or layout, the read subscribes
 * that scope to later changes.
 */
private fun matchScreenContentLambda1(groupFocusRect: MutableState<Rect?>): Rect? = groupFocusRect.value

private fun matchScreenContentLambda7(laterListState: MutableState<Any?>): Any? = laterListState.value

private fun matchScreenContentLambda10(topToolbarOffsetPx: MutableIntState): Int = topToolbarOffsetPx.intValue

// Content of the pull-to-load-previous box: the paged list of date sections, battle groups and footer.
@Composable
internal fun BoxScope.matchScreenContentLambda17_6(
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
    // The top content padding lets the first rows start below whatever sits over the top of the
    // list, while still scrolling underneath it.
    LazyColumn(
        state = laterListState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = topContentPadding)
    ) {
        // Keys must be unique across the whole LazyColumn. Headers get a "header:" prefix so a
        // date key does not collide with a group key. Each sticky header stays pinned until the
        // next section's header pushes it up.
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
                    // Expansion and folding are looked up by group key in the state's key sets.
                    // Toggling sends the key back as an event. playMediaDirectly is worked out at
                    // click time and is true only when the floating media session is not playing.
                    // Reservation clicks alone go through requestWithActiveSession, which receives
                    // the event as a lambda. The group matching focusedGroupKey reports its rect
                    // into groupFocusRect. The trailing lambda gives each battle a modifier that
                    // tracks exposure by battle id.
                    BilliardMatchBattleGroupItem(
                        group = group,
                        isExpanded = state.expandedGroupKeys.contains(group.key),
                        foldEnabled = !state.forceUnfoldedGroupKeys.contains(group.key),
                        onToggleExpand = { onEvent(MatchUiEvent.ToggleGroupExpand(group.key)) },
                        onMatchClick = { matchId ->
                            onEvent(
                                MatchUiEvent.MatchClicked(
                                    matchId = matchId,
                                    playMediaDirectly = !FloatingMediaSession.isPlaying()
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
                        reservationHoleMatchId = focusedGroupKey,
                        onReservationHole = { rect ->
                            groupFocusRect.value = rect
                        }
                    ) { battle ->
                        Modifier.trackUmengExposure(battle.id, exposureTracker)
                    }
                }
            }
        }
        // A fixed key and a last position keep the footer as one stable item below every section.
        // hasItems comes from matches, not from sections.
        item(
            key = "later_pagination_footer",
            contentType = "pagination_footer"
        ) {
            PaginatedLazyColumnFooter(
                isLoadingMore = state.isLoadingLater,
                loadMoreError = state.laterError,
                isEndReached = state.isLaterEndReached,
                hasItems = matches.isNotEmpty(),
                onRetry = { onEvent(MatchUiEvent.RetryLater) }
            )
        }
    }
}

// 顶部栏内容：直播 / 全部 / 回放 Tab 与右侧平台筛选按钮
@Composable
fun MatchTopBarContent(
    onFilterClick: () -> Unit,
    tab: MatchTab,
    onTabChange: (MatchTab) -> Unit,
    selectedPlatformIndex: Int,
    expanded: Boolean,
    platforms: List<EventPlatform>,
    onPlatformSelected: (Int) -> Unit,
) {
    // A spacer for the status-bar inset comes first, then the tab box, so the tabs sit below the
    // system bar in immersive mode.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(
            modifier =
            Modifier
                .fillMaxWidth()
                .windowInsetsTopHeight(immersiveTopBarInsets()),
        )

        Box(
            modifier =
            Modifier
                .fillMaxWidth()
                .height(MatchLayout.mainTabHeight),
        ) {
            // The tabs are centred across the whole box. The filter button is laid over the same
            // box at the end, so it does not push the tabs off centre.
            Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.spacedBy(MatchLayout.mainTabSpacing),
                verticalAlignment = Alignment.Top,
            ) {
                // remember(onTabChange) keeps each click lambda the same instance while
                // onTabChange is unchanged, which avoids needless recomposition of the tab items.
                MatchTabItem(
                    title = stringResource(R.string.match_tab_live),
                    isSelected = tab == MatchTab.Live,
                    testTag = "match_tab_live",
                    onClick = remember(onTabChange) { { onTabChange(MatchTab.Live) } },
                )
                MatchTabItem(
                    title = stringResource(R.string.match_tab_all),
                    isSelected = (tab == MatchTab.All),
                    testTag = "match_tab_all",
                    onClick = remember(onTabChange) { { onTabChange(MatchTab.All) } },
                )
                MatchTabItem(
                    title = stringResource(R.string.match_tab_replay),
                    isSelected = (tab == MatchTab.Replay),
                    testTag = "match_tab_replay",
                    onClick = remember(onTabChange) { { onTabChange(MatchTab.Replay) } },
                )
            }

            // With indication set to null the button shows no ripple. The interaction source is
            // remembered so it survives recomposition.
            val filterInteractionSource = remember { MutableInteractionSource() }
            Box(
                modifier =
                Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = BilliardTheme.dimens.spacingLarge)
                    .size(BilliardTheme.dimens.iconLarge)
                    .testTag("match_filter_button")
                    .clickable(
                        interactionSource = filterInteractionSource,
                        indication = null,
                        onClick = onFilterClick,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Index 0 counts as "no filter". The icon shows its checked look for any index
                // above 0, for example 2.
                BilliardFilterIcon(
                    isCheck = selectedPlatformIndex > 0,
                )
                // Placed inside the button box so the popup is positioned relative to the button.
                // It stays closed for an empty platform list even when expanded is true.
                // Dismissing calls onFilterClick, the same handler as tapping the button.
                MatchPlatformDropdown(
                    expanded = expanded && platforms.isNotEmpty(),
                    platforms = platforms,
                    selectedIndex = selectedPlatformIndex,
                    onDismiss = onFilterClick,
                    onSelected = onPlatformSelected,
                )
            }
        }
    }
}

@Composable
private fun MatchTabItem(
    title: String,
    isSelected: Boolean,
    testTag: String,
    onClick: () -> Unit,
) {
    // Same pattern as the filter button: a remembered source and no indication, so tapping a tab
    // shows no ripple.
    val interactionSource = remember {
        MutableInteractionSource()
    }
    Box(
        modifier = Modifier
            .height(MatchLayout.mainTabHeight)
            .testTag(testTag)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopCenter
    ) {
        // The title is pinned to the top with a fixed top padding, and the indicator is aligned to
        // the bottom of the same fixed-height box. Only the selected tab is bold and uses the
        // primary text colour.
        Text(
            text = title,
            style = BilliardTheme.typography.subtitle1.copy(
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            ).asSingleLine(),
            color = if (isSelected) {
                BilliardTheme.colors.primaryText
            } else {
                MatchLayout.unselectedTabColor
            },
            modifier = Modifier.padding(top = MatchLayout.mainTabTextTop)
        )
        if (isSelected) {
            MatchGradientTabIndicator(
                modifier = Modifier.align(Alignment.BottomCenter),
                width = MatchLayout.mainTabIndicatorWidth
            )
        }
    }
}

@Composable
private fun MatchGradientTabIndicator(
    modifier: Modifier = Modifier,
    width: Dp = 28.dp,
    height: Dp = 4.dp,
) {
    // Both gradient stops use the same colour, so the bar renders as one flat colour with rounded
    // corners.
    Box(
        modifier = modifier
            .width(width)
            .height(height)
            .background(
                brush = Brush.horizontalGradient(
                    listOf(
                        BilliardPalette.color12B978,
                        BilliardPalette.color12B978
                    )
                ),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusTiny)
            )
    )
}

@Composable
private fun MatchFilterCheckIcon(
    color: Color,
    iconSize: Dp
) {
    // The lambda is remembered per colour. Path points are fractions of the canvas size, so on a
    // 20×20 px canvas the check runs from (2.4, 11) to (8.4, 16.4) to (18, 4). Stroke width is
    // converted from dp at draw time using the canvas density.
    val drawScope: DrawScope.() -> Unit = remember(color) {
        {
            val path = Path().apply {
                moveTo(size.width * 0.12f, size.height * 0.55f)
                lineTo(size.width * 0.42f, size.height * 0.82f)
                lineTo(size.width * 0.90f, size.height * 0.20f)
            }
            drawPath(
                path = path,
                color = color,
                style = Stroke(
                    width = 1.6.dp.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )
        }
    }
    Canvas(
        modifier = Modifier.size(iconSize),
        onDraw = drawScope
    )
}

@Composable
private fun MatchPlatformDropdown(
    expanded: Boolean,
    platforms: List<EventPlatform>,
    selectedIndex: Int,
    onDismiss: () -> Unit,
    onSelected: (Int) -> Unit,
) {
    // Returning early leaves the Popup out of composition entirely while collapsed, so each
    // opening creates a fresh popup.
    if (!expanded) return
    val density = LocalDensity.current
    // The x offset comes from the menu layout constant. The y offset adds the button size to the
    // menu gap, so the menu opens just below the button. Both are rounded to whole pixels.
    val popupOffset = IntOffset(
        x = with(density) {
            MatchFilterMenuLayout.offsetX.roundToPx()
        },
        y = with(density) {
            (BilliardTheme.dimens.iconLarge + MatchFilterMenuLayout.offsetY)
                .roundToPx()
        }
    )
    // The popup is aligned to the top end of its parent, the filter button box. Because it is
    // focusable, a back press or a touch outside calls onDismiss.
    Popup(
        alignment = Alignment.TopEnd,
        offset = popupOffset,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        // Selecting an item only reports the index. Nothing here closes the popup, so it closes
        // only when the caller's state sets expanded to false.
        MatchPlatformDropdownMenu(
            list = platforms,
            selectedIndex = selectedIndex,
            onSelect = onSelected
        )
    }
}

// Content of the platform filter menu: one item per platform, the selected one in bold with a check mark.
@Composable
private fun MatchPlatformDropdownMenu(
    list: List<EventPlatform>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
        color = Color.White,
        tonalElevation = MatchFilterMenuLayout.elevation,
        shadowElevation = MatchFilterMenuLayout.elevation,
    ) {
        // IntrinsicSize.Max makes the column as wide as its widest item, so every row gets the
        // same width and background.
        Column(
            modifier =
                Modifier
                    .width(IntrinsicSize.Max)
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
                    )
                    .padding(vertical = BilliardTheme.dimens.spacingExtraSmall),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // An item is selected only when its index equals selectedIndex exactly. An index
            // outside the list, such as -1, leaves every item unselected.
            list.forEachIndexed { index, platform ->
                val isSelected = index == selectedIndex
                DropdownMenuItem(
                    text = {
                        Text(
                            text = platform.name,
                            color = if (isSelected) MatchLayout.filterActiveColor else Color(0xFF102023),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style =
                                BilliardTheme.typography.body1
                                    .copy(
                                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                    )
                                    .asSingleLine(),
                        )
                    },
                    onClick = { onSelect(index) },
                    modifier =
                        Modifier
                            .testTag("match_filter_option_$index")
                            .padding(horizontal = BilliardTheme.dimens.spacingExtraSmall)
                            .background(
                                color = Color.White,
                                shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
                            )
                            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium)),
                    trailingIcon =
                        if (isSelected) {
                            {
                                // Only the selected row gets a check icon. Other rows pass null,
                                // which leaves the trailing slot empty.
                                Icon(
                                    imageVector = Icons.Rounded.Check,
                                    contentDescription = null,
                                    tint = MatchLayout.filterActiveColor,
                                    modifier = Modifier.size(MatchLayout.filterCheckSize),
                                )
                            }
                        } else {
                            null
                        },
                )
            }
        }
    }
}
