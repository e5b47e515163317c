/*
 * Renders one player's match schedule for a single selected year. At the top is a year header with
 * previous and next controls, a centre label that opens a year popup, and a search field that is
 * revealed by scrolling. Below it the body shows loading, an error, an empty message or a paged
 * list grouped by month. All data and selections come in as parameters and leave through
 * callbacks. The only local state is the list scroll position, the search reveal state and the
 * last refreshing flag. Loading more is driven by list scrolling, and every match row reports
 * exposure through one shared tracker.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.core.analytics.ExposureTracker
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItem
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.analytics.rememberExposureTracker
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardMatchDateHeader
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemVariant
import com.brivirio.billiard.core.ui.component.BilliardMoreIcon
import com.brivirio.billiard.core.ui.component.BilliardMoreLeftIcon
import com.brivirio.billiard.core.ui.component.BilliardPullToRefreshBox
import com.brivirio.billiard.core.ui.component.BilliardYearFilterPopup
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.PlayerScheduleMonthUi

/**
 * Stateless screen body: the caller owns the paging state, the year, the query and the popup flag,
 * and must feed each callback's result back in through these parameters.
 */
@Composable
fun PlayerScheduleContent(
    currentPlayerId: String,
    selectedYear: Int,
    availableYears: List<Int>,
    yearMenuExpanded: Boolean,
    page: PagedListUiState<PlayerScheduleMonthUi>,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onPreviousYear: () -> Unit,
    onNextYear: () -> Unit,
    onToggleYearMenu: () -> Unit,
    onDismissYearMenu: () -> Unit,
    onSelectYear: (Int) -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onRetryInitial: () -> Unit,
    onRetryLoadMore: () -> Unit,
    onPlayerClick: (String) -> Unit,
    onMatchClick: (String) -> Unit,
    onReservationClick: (String) -> Unit,
    onMatchExposed: (String, Int) -> Unit = { _, _ -> },
) {
    // Shared by the LazyColumn and the load-more effect, so the effect reads the same scroll
    // position that the list renders.
    val listState = rememberLazyListState()
    // Remembered against onMatchExposed, so the tracker gets the same function instance across
    // recompositions until the caller passes a different callback.
    val onExposed = remember(onMatchExposed) {
        { key: String, index: Int -> onMatchExposed(key, index) }
    }
    // One tracker for the whole list; each row registers itself under its match id.
    val exposureTracker = rememberExposureTracker(onExposed)
    val searchRevealState = rememberDataSearchRevealState()
    // Holds the refreshing flag from the previous effect run, so the effect below can detect a
    // true-to-false transition.
    var wasRefreshing by remember { mutableStateOf(false) }
    // The key pairs the year with the trimmed query, so "cue " and "cue" produce the same key for
    // the same year.
    PagedLazyListLoadMoreEffect(
        listState = listState,
        onLoadMore = onLoadMore,
        requestKey = selectedYear to searchQuery.trim(),
    )
    // Hide the search bar once a refresh has finished.
    LaunchedEffect(page.isRefreshing) {
        // Only the end of a refresh hides the search bar. On false to true the effect just records
        // true; on true to false it hides; on first composition with false nothing happens.
        if (wasRefreshing && !page.isRefreshing) {
            searchRevealState.hide()
        }
        // Must run after the check, otherwise the comparison would see the current value instead
        // of the previous one.
        wasRefreshing = page.isRefreshing
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // A 4dp strip in the screen background colour above the surface-coloured header.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp)
                .background(BilliardTheme.colors.background)
        )
        // Previous is disabled when the selected year is the last entry of availableYears, and
        // next when it is the first, so the list is read newest-first. For an empty list both stay
        // enabled, because firstOrNull and lastOrNull return null, which never equals an Int.
        ScheduleYearHeader(
            year = selectedYear,
            expanded = yearMenuExpanded,
            canGoPrevious = availableYears.lastOrNull() != selectedYear,
            canGoNext = availableYears.firstOrNull() != selectedYear,
            searchVisible = searchRevealState.visible,
            searchQuery = searchQuery,
            onSearchQueryChange = onSearchQueryChange,
            onPrevious = onPreviousYear,
            onNext = onNextYear,
            onYearClick = onToggleYearMenu,
        )

        // weight(1f) gives the body all the height left under the header; the Box also lets the
        // year popup overlay the body.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // Branch order matters: loading wins over error, error over empty, and the list is
            // shown only when none of those apply.
            when {
                // && binds tighter than ||, so this is loading OR (no page yet AND no error). For
                // example, pageNum 0 with isInitialLoading false and no error still shows the
                // spinner.
                page.isInitialLoading || page.pageNum < 1 && page.initialError == null -> {
                    BilliardLoadingContent(modifier = Modifier.fillMaxSize())
                }

                // Reached only when not initially loading; an initial error replaces the whole
                // body with a retry view.
                page.initialError != null -> {
                    BilliardErrorContent(
                        error = page.initialError,
                        onRetry = onRetryInitial,
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                // Counts as empty when the state says so, or when at least one page has loaded but
                // no month has matches. all() on an empty items list is true, so pageNum 1 with no
                // items also lands here, and pull-to-refresh still works.
                page.isEmptySuccess || page.pageNum >= 1 && page.items.all { it.matches.isEmpty() } -> {
                    BilliardPullToRefreshBox(
                        isRefreshing = page.isRefreshing,
                        onRefresh = onRefresh,
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // Both messages are joined with a newline into one text.
                        BilliardEmptyContent(
                            message = stringResource(R.string.data_player_no_matches) + "\n" +
                                stringResource(R.string.data_player_select_other_year),
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }

                else -> {
                    // Here at least one month has matches, because the empty branch above caught
                    // every other loaded case.
                    BilliardPullToRefreshBox(
                        isRefreshing = page.isRefreshing,
                        onRefresh = onRefresh,
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // Linking the list to the reveal state's nested scroll connection lets
                        // list scrolling show or hide the search input in the header.
                        LazyColumn(
                            state = listState,
                            modifier = Modifier
                                .nestedScroll(searchRevealState.nestedScrollConnection)
                                .fillMaxSize(),
                        ) {
                            // Months with no matches are skipped entirely, so no gap or header is
                            // emitted for them.
                            page.items.forEach { monthItem ->
                                if (monthItem.matches.isEmpty()) return@forEach
                                // Keys embed the month label, so labels must be distinct across
                                // page.items; LazyColumn requires unique keys.
                                item(
                                    key = "player_schedule_month_gap_${monthItem.month}",
                                    contentType = "month_header_gap",
                                ) {
                                }
                                // A sticky header keeps the month label pinned while that month's
                                // matches scroll under it.
                                stickyHeader(
                                    key = "player_schedule_month_${monthItem.month}",
                                    contentType = "month_header",
                                ) {
                                    BilliardMatchDateHeader(
                                        label = monthItem.month,
                                        modifier = Modifier.testTag("player_schedule_month_header_${monthItem.month}"),
                                        variant = BilliardMatchListItemVariant.PlayerHistory,
                                    )
                                }
                                // Keys join month and match id, so the same match id under two
                                // different months does not collide.
                                items(
                                    items = monthItem.matches,
                                    key = { match -> "${monthItem.month}_${match.id}" },
                                    contentType = { "player_history_match" },
                                ) { match ->
                                    PlayerHistoryMatchItem(
                                        item = match,
                                        exposureTracker = exposureTracker,
                                        onClick = onMatchClick,
                                        onReservationClick = onReservationClick,
                                        onTitlePlayerClick = onPlayerClick,
                                    )
                                }
                            }
                            // The paging footer is always the last item. hasItems uses the same
                            // "any month has matches" test as the empty branch.
                            item(
                                key = "player_schedule_footer",
                                contentType = "paging_footer",
                            ) {
                                PaginatedLazyColumnFooter(
                                    isLoadingMore = page.isLoadingMore,
                                    loadMoreError = page.loadMoreError,
                                    isEndReached = page.isEndReached,
                                    hasItems = page.items.any { it.matches.isNotEmpty() },
                                    onRetry = onRetryLoadMore,
                                )
                            }
                        }
                    }
                }
            }

            // The popup is shown only while the caller reports it expanded; dismissing and picking
            // a year go back through the callbacks, which must update yearMenuExpanded.
            if (yearMenuExpanded) {
                BilliardYearFilterPopup(
                    selectedYear = selectedYear,
                    availableYears = availableYears,
                    onDismissRequest = onDismissYearMenu,
                    onYearSelected = onSelectYear,
                    testTagPrefix = "player_schedule_year",
                )
            }
        }
    }
}

/**
 * Thin wrapper that places the reveal-on-scroll search input inside the year header.
 */
@Composable
private fun ScheduleSearchHeader(
    visible: Boolean,
    query: String,
    onQueryChange: (String) -> Unit,
) {
    DataRevealSearchInput(
        visible = visible,
        query = query,
        onQueryChange = onQueryChange,
    )
}

/**
 * Draws a fixed-height bar with three zones: previous-year at the start, a clickable year label in
 * the middle, and next-year at the end. The search input and a divider sit below the bar.
 */
@Composable
private fun ScheduleYearHeader(
    year: Int,
    expanded: Boolean,
    canGoPrevious: Boolean,
    canGoNext: Boolean,
    searchVisible: Boolean,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onYearClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScheduleLayout.headerHeight),
        ) {
            // A disabled control gets the secondary text colour on both text and icon, and
            // clickable(enabled = false) stops its taps.
            val previousTint = if (canGoPrevious) Color.Black else BilliardTheme.colors.secondaryText
            BilliardMoreLeftIcon(
                text = stringResource(R.string.data_player_schedule_prev_year),
                textColor = previousTint,
                textStyle = asSingleLine(BilliardTheme.typography.body1),
                tint = previousTint,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = PlayerProfileLayout.pageHorizontalPadding)
                    .clickable(
                        enabled = canGoPrevious,
                        role = Role.Button,
                        onClick = onPrevious,
                    ),
            )

            // A fixed-width centre Row keeps the year tap target the same size whatever the
            // label's width.
            Row(
                modifier = Modifier
                    .align(Alignment.Center)
                    .width(ScheduleLayout.centerWidth)
                    .height(ScheduleLayout.headerHeight)
                    .clickable(
                        role = Role.Button,
                        onClick = onYearClick,
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(
                        R.string.data_player_schedule_year_label,
                        year,
                    ),
                    color = BilliardTheme.colors.onSurface,
                    maxLines = 1,
                    style = asSingleLine(
                        BilliardTheme.typography.body0.copy(
                            fontWeight = FontWeight.Bold,
                        )
                    ),
                )
                Icon(
                    painter = painterResource(id = CoreUiR.drawable.ic_other),
                    contentDescription = "更多",
                    modifier = Modifier
                        .size(16.dp)
                        .graphicsLayer {
                            // The indicator icon is turned upside down while the year menu is
                            // open.
                            rotationZ = if (expanded) 180f else 0f
                        },
                    tint = Color.Unspecified,
                )
            }

            // Mirrors the previous-year control, using canGoNext.
            val nextTint = if (canGoNext) Color.Black else BilliardTheme.colors.secondaryText
            BilliardMoreIcon(
                text = stringResource(R.string.data_player_schedule_next_year),
                textColor = nextTint,
                textStyle = asSingleLine(BilliardTheme.typography.body1),
                tint = nextTint,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = PlayerProfileLayout.pageHorizontalPadding)
                    .clickable(
                        enabled = canGoNext,
                        role = Role.Button,
                        onClick = onNext,
                    ),
            )
        }
        // The search input sits between the year bar and the divider.
        ScheduleSearchHeader(
            visible = searchVisible,
            query = searchQuery,
            onQueryChange = onSearchQueryChange,
        )
        HorizontalDivider(
            thickness = 1.dp,
            color = BilliardTheme.colors.divider,
        )
    }
}

/**
 * Fills a downward triangle across the canvas. For a 12×8 size the points are (0,0), (12,0) and
 * (6,8).
 */
@Composable
private fun DownArrow(modifier: Modifier = Modifier) {
    val color = BilliardTheme.colors.onSurface
    Canvas(modifier = modifier) {
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(size.width, 0f)
            lineTo(size.width / 2f, size.height)
            close()
        }
        drawPath(path = path, color = color)
    }
}

/** One match row of the player's history, with exposure tracking and clickable player names. */
@Composable
private fun PlayerHistoryMatchItem(
    item: BilliardMatchListItemUiModel,
    exposureTracker: ExposureTracker,
    onClick: (String) -> Unit,
    onReservationClick: (String) -> Unit,
    onTitlePlayerClick: (String) -> Unit,
) {
    // Clicks report the match id. A player-name tap forwards that side's player id only when it is
    // not blank; for a blank id, takeIf yields null and the callback is skipped.
    BilliardMatchListItem(
        item = item,
        variant = BilliardMatchListItemVariant.PlayerHistory,
        modifier = Modifier.background(Color.White).trackUmengExposure(item.id, exposureTracker),
        onClick = { onClick(item.id) },
        onReservationClick = { onReservationClick(item.id) },
        onLeftPlayerClick = { item.leftPlayerId.takeIf(String::isNotBlank)?.let(onTitlePlayerClick) },
        onRightPlayerClick = { item.rightPlayerId.takeIf(String::isNotBlank)?.let(onTitlePlayerClick) },
    )
}
