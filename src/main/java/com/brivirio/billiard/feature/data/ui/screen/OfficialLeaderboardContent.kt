/*
 * Renders the season ranking screen: a bar of ranking-type chips with a dropdown group menu, and
 * beneath it a paged ranking table, all inside a pull-to-refresh box whose header is a reveal
 * search bar. Everything drawn is read from DataUiState and the paged ranking state of the
 * selected type. Every pull, tap, retry or load-more request goes back out as a DataUiEvent
 * through onEvent, so nothing here edits ranking or group data itself. Local state is limited to
 * the search reveal state, the list scroll position with the season it was scrolled for, and
 * whether the score help dialog is open. The rest of the file holds previews built from
 * SeasonRankingPreviewData.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.component.BilliardAckDialog
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardMedalIcon
import com.brivirio.billiard.core.ui.component.BilliardPullToRefreshBox
import com.brivirio.billiard.core.ui.component.transparentShadow
import com.brivirio.billiard.core.ui.featureguide.guideHoleInWindow
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.screen.tabs.TournamentPlayerAvatar
import com.brivirio.billiard.feature.data.ui.vm.DataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.DataUiState
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupListUiState
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupUi
import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

/**
 * Shows the season ranking for the selected type: the type and group filter bar, then the ranking
 * table, under a pull-to-refresh box whose header is the reveal search bar. The three hole
 * callbacks report the bounds of the type bar, the score header and the first player row for the
 * feature guide.
 */
@Composable
fun SeasonRankingContent(
    uiState: DataUiState,
    onEvent: (DataUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    onRankingTypeRowHole: (Rect) -> Unit = {},
    onScoreHeaderHole: (Rect) -> Unit = {},
    onPlayerRowHole: (Rect) -> Unit = {},
) {
    // The selected type keys every lookup on this screen: its paged rankings here, and its group
    // list and selected group id in the body. Changing the type in the state therefore swaps all
    // table and menu data together.
    val rankingType = uiState.selectedRankingType
    // One reveal state is shared by two places. The header reads its visible flag, and the ranking
    // list receives its nestedScrollConnection through the body and page, so list scrolling and
    // the bar work from the same object.
    val revealState = rememberDataSearchRevealState()
    val rankings = uiState.rankingsFor(rankingType)
    // Collapse the search bar whenever a refresh starts.
    LaunchedEffect(rankings.isRefreshing) {
        // The effect reruns each time isRefreshing changes, but only the change to true does
        // anything; when a refresh ends the bar is left as it is rather than shown again.
        if (rankings.isRefreshing) revealState.hide()
    }

    // The outer Box paints the screen background behind the pull-to-refresh box, so the gaps
    // around the rounded filter bar and ranking page show this colour.
    Box(modifier = modifier.fillMaxSize().background(BilliardTheme.colors.background)) {
        // The refresh callback hides the bar itself before sending RefreshRankings for the current
        // type, so the bar collapses on the pull even before the new isRefreshing value arrives
        // and triggers the effect above.
        BilliardPullToRefreshBox(
            isRefreshing = rankings.isRefreshing,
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
            // The body is composed in the pull box's content slot and is handed the same paged
            // state, reveal state and guide callbacks as this screen, so no data is fetched or
            // derived below this point.
            SeasonRankingPullToRefreshBody(
                type = rankingType,
                state = uiState,
                onEvent = onEvent,
                onFilterBarPositioned = onRankingTypeRowHole,
                pagedState = rankings,
                searchRevealState = revealState,
                onScoreHeaderHole = onScoreHeaderHole,
                onFirstPlayerHole = onPlayerRowHole,
            )
        }
    }
}

// Pull-to-refresh body of the season ranking: the filter bar with its group
// popup on top, and the ranking page filling the remaining height.
@Composable
private fun BoxScope.SeasonRankingPullToRefreshBody(
    type: SeasonRankingType,
    state: DataUiState,
    onEvent: (DataUiEvent) -> Unit,
    onFilterBarPositioned: (Rect) -> Unit,
    pagedState: PagedListUiState<SeasonRankingUiItem>,
    searchRevealState: DataSearchRevealState,
    onScoreHeaderHole: (Rect) -> Unit,
    onFirstPlayerHole: (Rect) -> Unit,
) {
    // The filter area takes its natural height and the ranking page below gets all remaining
    // height through weight, so the table scrolls inside a fixed frame instead of growing the
    // column.
    Column(modifier = Modifier.fillMaxSize()) {
        // The filter bar and its Popup share this Box, and the popup is placed relative to it with
        // TopStart alignment plus a vertical offset.
        Box(modifier = Modifier.fillMaxWidth()) {
            // Arguments are positional: type, menu-open flag, group list, selected group id, type
            // callback, modifier. The padding comes before onGloballyPositioned, so the rect sent
            // to the guide covers the bar itself without its outer margin. Choosing a type sends
            // SelectRankingType with the group id selected for the currently shown type.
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
                    .onGloballyPositioned { onFilterBarPositioned(it.guideHoleInWindow()) },
            )
            // The popup is composed only while the state says the menu is open. Its dismiss
            // request sends GroupMenuExpandedChange(false), and the state's flag is what actually
            // removes it.
            if (state.groupMenuExpanded) {
                // The density converts the dp offset to the pixel IntOffset Popup needs. For
                // example, spacingLarge 16dp, barHeight 40dp and MenuGap 4dp give 60dp, which is
                // 180px at density 3. That places the menu top just under the bar, since the bar
                // itself starts spacingLarge below the Box top.
                val density = LocalDensity.current
                // The menu opens just below the filter bar.
                val menuOffsetY = with(density) {
                    (BilliardTheme.dimens.spacingLarge + PlayerRankingFilterLayout.barHeight + PlayerRankingFilterLayout.MenuGap).roundToPx()
                }
                // A focusable popup takes focus, and with the default PopupProperties a back press
                // or a tap outside calls onDismissRequest.
                Popup(
                    alignment = Alignment.TopStart,
                    offset = IntOffset(0, menuOffsetY),
                    onDismissRequest = { onEvent(DataUiEvent.GroupMenuExpandedChange(false)) },
                    properties = PopupProperties(focusable = true),
                ) {
                    // The menu reads the same group list and selected id as the bar. A pick sends
                    // SelectGroup with the group id and a retry sends RetryLoadGroups for the
                    // current type. Nothing here closes the menu after a pick; that depends on
                    // groupMenuExpanded in the next state.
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
        // The page Box takes the Column's leftover height through weight and starts spacingLarge
        // below the filter area.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(top = BilliardTheme.dimens.spacingLarge),
        ) {
            // Arguments are positional: type, season, paged state, event sink, the reveal state's
            // scroll connection, the two guide callbacks, then the modifier.
            SeasonRankingPage(
                type,
                state.selectedSeason,
                pagedState,
                onEvent,
                searchRevealState.nestedScrollConnection,
                onScoreHeaderHole,
                onFirstPlayerHole,
                Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Draws one equal-width chip per SeasonRankingType entry inside a rounded grey bar of fixed
 * barHeight. The group name found for selectedGroupId is passed to every chip, but a chip shows it
 * only while selected. Tapping any chip, the already selected one included, reports that type with
 * the current group id; the bar never opens the menu or changes selection itself.
 */
@Composable
private fun PlayerRankingFilterBar(
    selectedType: SeasonRankingType,
    menuExpanded: Boolean,
    groupState: RankingGroupListUiState,
    selectedGroupId: String,
    onTypeSelected: (SeasonRankingType, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // firstOrNull gives null when no loaded group has this id, for example while the list is still
    // loading or is empty, and the selected chip then shows its title alone.
    val selectedGroup = groupState.groups.firstOrNull { it.id == selectedGroupId }
    Row(
        modifier = modifier
            .height(PlayerRankingFilterLayout.barHeight)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
            .background(BilliardPalette.colorF3F3F3),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Chip order follows the enum's declaration order, and each chip gets a weight of 1. With
        // three entries, each chip gets a third of the bar width.
        SeasonRankingType.entries.forEach { type ->
            PlayerRankingTypeChip(
                title = rankingTypeTitle(type),
                isSelected = type == selectedType,
                arrowExpanded = type == selectedType && menuExpanded,
                selectedGroupLabel = selectedGroup?.name,
                onClick = { onTypeSelected(type, selectedGroupId) },
                testTag = "player_ranking_type_chip_${type.name}",
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * The when has no else branch and covers every enum entry, so adding a SeasonRankingType fails to
 * compile here until the new type has a title string.
 */
@Composable
private fun rankingTypeTitle(type: SeasonRankingType): String = when (type) {
    SeasonRankingType.ChineseEightBall -> stringResource(R.string.data_ranking_chinese_eight_ball)
    SeasonRankingType.ChineseNineBall -> stringResource(R.string.data_ranking_chinese_nine_ball)
    SeasonRankingType.Other -> stringResource(R.string.data_ranking_other)
}

// Chip showing a player ranking type, with a selected state, an optional group label
// shown only while selected, and a trailing arrow icon.
@Composable
private fun PlayerRankingTypeChip(
    title: String,
    isSelected: Boolean,
    arrowExpanded: Boolean,
    selectedGroupLabel: String?,
    onClick: () -> Unit,
    testTag: String,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
    // The selected chip draws its title, label and arrow in the surface colour on a green fill;
    // unselected chips use grey text.
    val contentColor = when {
        isSelected -> BilliardTheme.colors.surface
        else -> BilliardPalette.gray666
    }
    // Unselected chips use the same colorF3F3F3 as the bar behind them, so only the selected chip
    // stands out as a coloured block.
    val backgroundColor = if (isSelected) BilliardPalette.color12B978 else BilliardPalette.colorF3F3F3
    // The indication is set to null, so taps give no ripple. The inner padding comes after
    // clickable, so the whole chip, padding included, is the touch target.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .testTag(testTag)
            .background(color = backgroundColor, shape = shape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
            .padding(
                horizontal = BilliardTheme.dimens.spacingMedium,
                vertical = BilliardTheme.dimens.spacingExtraSmall,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall),
        ) {
            // The title and the optional group label stack and centre in this column, making the
            // selected chip taller in content than the others while the bar height stays fixed.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = title,
                    color = contentColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = BilliardTheme.typography.body0.asSingleLine().copy(
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    ),
                )
                // isNullOrBlank returning false proves the label is non-null, which lets the
                // String? be passed as text. A null, empty or whitespace-only label hides the
                // second line.
                if (isSelected && !selectedGroupLabel.isNullOrBlank()) {
                    Text(
                        text = selectedGroupLabel,
                        color = contentColor,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = BilliardTheme.typography.labelExtraSmall.asSingleLine().copy(
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                }
            }
            // The arrow takes the same tint as the text, so it turns to the surface colour on the
            // selected chip.
            Icon(
                painter = painterResource(R.drawable.ic_fill),
                contentDescription = "arrow_downward",
                modifier = Modifier.size(BilliardTheme.dimens.iconTiny),
                tint = contentColor,
            )
        }
    }
}

// Surface with a drop shadow that lays out the ranking group list inside it.
@Composable
private fun PlayerRankingGroupMenu(
    groupState: RankingGroupListUiState,
    selectedGroupId: String,
    onGroupSelected: (String) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val surfaceColor = BilliardTheme.colors.surface
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)

    // The surface draws a drop shadow with the same rounded shape as its own background. Its
    // testTag lets UI tests find the menu.
    Surface(
        modifier = modifier
            .testTag("player_ranking_group_menu")
            .dropShadow(RoundedCornerShape(BilliardTheme.dimens.radiusMedium), transparentShadow())
            // Swallows clicks so they do not reach the content behind the menu.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {},
            ),
        shape = shape,
        color = surfaceColor,
    ) {
        // Arguments are positional and follow the content function's order, which differs from
        // this function's: the state, onRetry, the selected id, then onGroupSelected.
        PlayerRankingGroupMenuContent(groupState, onRetry, selectedGroupId, onGroupSelected)
    }
}

// Draws the player ranking group menu in its loading, error, empty and list states.
@Composable
private fun PlayerRankingGroupMenuContent(
    state: RankingGroupListUiState,
    onRetry: () -> Unit,
    selectedId: String?,
    onSelect: (String) -> Unit,
) {
    // The branches are tried in order, so loading wins over everything else. An error counts only
    // when no groups are loaded. For example, a state with three groups and error Network still
    // shows the list, while zero groups with that error shows the retry row.
    when {
        state.loading -> Box(
            Modifier
                .fillMaxWidth()
                .height(PlayerRankingFilterLayout.menuRowHeight),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner sits in a box of menuRowHeight, the same height as one group row, so the
            // menu keeps the height of a single row while loading.
            CircularProgressIndicator(
                modifier = Modifier.size(PlayerRankingFilterLayout.menuLoadingSize),
                color = BilliardTheme.colors.primary,
                strokeWidth = 2.dp,
            )
        }
        // The whole failure row is clickable and calls onRetry, which the body turns into
        // RetryLoadGroups for the current type.
        state.groups.isEmpty() && state.error != null -> Box(
            Modifier
                .fillMaxWidth()
                .height(PlayerRankingFilterLayout.menuRowHeight)
                .testTag("player_ranking_group_retry")
                .clickable(onClick = onRetry),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.data_ranking_group_load_failed),
                color = BilliardTheme.colors.secondaryText,
                maxLines = 1,
                style = BilliardTheme.typography.caption,
            )
        }
        // An empty list with no error shows a plain message with no click action.
        state.groups.isEmpty() -> Box(
            Modifier
                .fillMaxWidth()
                .height(PlayerRankingFilterLayout.menuRowHeight),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.data_ranking_group_empty),
                color = BilliardTheme.colors.secondaryText,
                maxLines = 1,
                style = BilliardTheme.typography.caption,
            )
        }
        else -> Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Dividers go only between rows. With three groups, lastIndex is 2, so dividers follow
            // indexes 0 and 1 and none follows the last row.
            state.groups.forEachIndexed { index, ui ->
                val selected = ui.id == selectedId
                // A row counts as selected when its id equals selectedId; each row's click sends
                // its own id back through onSelect.
                PlayerRankingGroupRow(ui = ui, isSelected = selected, onClick = { onSelect(ui.id) })
                if (index < state.groups.lastIndex) {
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = BilliardTheme.colors.commentMenuDivider,
                    )
                }
            }
        }
    }
}

// One option row of the player ranking group menu: the group name, a check icon when
// selected, and a click handler.
@Composable
private fun PlayerRankingGroupRow(
    ui: RankingGroupUi,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // Every option row has the fixed menuRowHeight shared with the loading, error and empty boxes,
    // and the whole row is the click target.
    val spacing = BilliardTheme.dimens
    Box(
        Modifier
            .fillMaxWidth()
            .height(PlayerRankingFilterLayout.menuRowHeight)
            .testTag("player_ranking_group_option_${ui.id}")
            .clickable(onClick = onClick),
    ) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = spacing.spacingLarge),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(spacing.spacingLarge),
        ) {
            // The name takes the width the check icon leaves and ellipsizes on one line. A
            // selected row turns bold and green.
            Text(
                ui.name,
                modifier = Modifier.weight(1f),
                style = BilliardTheme.typography.body1.asSingleLine().copy(
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                ),
                color = if (isSelected) BilliardPalette.color12B978 else BilliardPalette.color102023,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Unselected rows reserve no space for the check icon, so their names may use the full
            // row width.
            if (isSelected) {
                Icon(
                    painter = painterResource(R.drawable.ic_selectd_true),
                    contentDescription = null,
                    modifier = Modifier.size(spacing.iconSmall),
                    tint = BilliardPalette.color12B978,
                )
            }
        }
    }
}

/**
 * Draws a rounded surface page with the column header on top and, below it, one of four contents
 * chosen in order: the initial spinner, the initial error with retry, the empty message, or the
 * paged list. The list alternates row colours, reports the first row's bounds for the feature
 * guide, and ends with a paging footer. Load-more and retries become events for the given type.
 * The scroll position resets to the top only when the selected season differs from the one the
 * list was last scrolled for.
 */
@Composable
private fun SeasonRankingPage(
    type: com.brivirio.billiard.core.data.repository.SeasonRankingType,
    selectedSeason: Int,
    state: PagedListUiState<SeasonRankingUiItem>,
    onEvent: (DataUiEvent) -> Unit,
    searchNestedScroll: NestedScrollConnection,
    onScoreHeaderHole: (Rect) -> Unit,
    onFirstPlayerHole: (Rect) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The list state is remembered above the state switch, so it survives while spinner, error or
    // empty content temporarily replaces the list. rememberLazyListState also saves its position
    // across configuration changes.
    val listState = rememberLazyListState()
    // Season the list is currently scrolled for.
    var listSeason by rememberSaveable { mutableIntStateOf(selectedSeason) }
    // The effect watches the same listState that drives the LazyColumn, and each load-more it
    // triggers becomes a LoadMoreRankings event for the current type.
    PagedLazyListLoadMoreEffect(
        listState = listState,
        onLoadMore = { loadMoreRankingsAction(onEvent, type) },
    )
    // Scroll back to the top when another season is selected.
    LaunchedEffect(selectedSeason) {
        // The effect runs on first composition and whenever the season changes. On first
        // composition listSeason equals the season, so a position restored after rotation is kept.
        // If the season then changes from 5 to 6, 5 differs from 6, so the list jumps to the top
        // and records 6.
        if (listSeason != selectedSeason) {
            // scrollToItem jumps without animation. listSeason is updated only afterwards, so it
            // records the season once the list has been reset for it.
            listState.scrollToItem(0)
            listSeason = selectedSeason
        }
    }
    // The horizontal padding is applied before clip, so the margin lies outside the rounded page.
    // Clipping before background gives the surface colour rounded corners.
    val pageShape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
    Column(
        modifier = modifier
            .padding(horizontal = BilliardTheme.dimens.spacingLarge)
            .fillMaxSize()
            .clip(pageShape)
            .background(BilliardTheme.colors.surface),
    ) {
        // The header sits outside the LazyColumn, so it stays fixed above every state while the
        // rows scroll under it.
        SeasonRankingHeader(type, onScoreHeaderHole)
        // Order decides the view when several flags are set: with isInitialLoading true and an
        // initialError present, the spinner shows. Each non-list branch takes weight 1 so it fills
        // the space below the header.
        when {
            state.isInitialLoading -> BilliardLoadingContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                backgroundColor = BilliardTheme.colors.surface,
            )

            state.initialError != null -> BilliardErrorContent(
                error = state.initialError,
                onRetry = { retryInitialRankingsAction(onEvent, type) },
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
                // nestedScroll is applied to the list, so the search reveal connection receives
                // the scroll deltas of this LazyColumn.
                LazyColumn(
                    modifier = Modifier
                        .nestedScroll(searchNestedScroll)
                        .fillMaxWidth()
                        .weight(1f)
                        .background(BilliardTheme.colors.surface),
                    state = listState,
                ) {
                    // Keys must be unique within a LazyColumn, so the pair of playerId and rank
                    // must not repeat across loaded pages; player p1 at rank 3 gets key p1_3. Each
                    // row's index comes from indexOf on the item list and drives the row colour,
                    // the first-row guide callback and the divider.
                    items(
                        items = state.items,
                        key = { item -> "${item.playerId}_${item.rank}" },
                        contentType = { type.name },
                    ) { item ->
                        val index = state.items.indexOf(item)
                        // Rows alternate between the page background and white; only the first row
                        // reports its bounds to onFirstPlayerHole.
                        SeasonRankingRow(
                            colorInt = if (index % 2 == 0) BilliardPalette.minePageBackground else Color.White,
                            type = type,
                            item = item,
                            onClick = { onEvent(DataUiEvent.PlayerClicked(item.playerId)) },
                            modifier = if (index == 0) {
                                // onGloballyPositioned runs again whenever the row's position in
                                // the window changes, so the guide receives the current bounds as
                                // the list scrolls.
                                Modifier.onGloballyPositioned { onFirstPlayerHole(it.guideHoleInWindow()) }
                            } else {
                                Modifier
                            },
                        )
                        // With 20 loaded items, dividers follow the first 19 rows, and the footer
                        // comes straight after the last row.
                        if (index < state.items.lastIndex) SeasonRankingDivider()
                    }
                    // The footer is always the final item while the list is shown. Its key carries
                    // the type name and never takes the playerId_rank form used for rows. The
                    // footer gets the paging flags and sends RetryLoadMoreRankings through
                    // onRetry.
                    item(key = "${type.name}_paging_footer") {
                        PaginatedLazyColumnFooter(
                            isLoadingMore = state.isLoadingMore,
                            loadMoreError = state.loadMoreError,
                            isEndReached = state.isEndReached,
                            hasItems = state.items.isNotEmpty(),
                            onRetry = { retryLoadMoreRankingsAction(onEvent, type) },
                        )
                    }
                }
            }
        }
    }
}

// Small private helpers that read an integer state and forward ranking
// requests as UI events.

private fun readIntState(state: MutableIntState): Int = state.intValue

/**
 * Each of these helpers sends exactly one event carrying the type it receives and keeps no state.
 */
private fun loadMoreRankingsAction(
    onEvent: (DataUiEvent) -> Unit,
    type: SeasonRankingType,
) = onEvent(DataUiEvent.LoadMoreRankings(type))

private fun retryInitialRankingsAction(
    onEvent: (DataUiEvent) -> Unit,
    type: SeasonRankingType,
) = onEvent(DataUiEvent.RetryInitialRankings(type))

private fun retryLoadMoreRankingsAction(
    onEvent: (DataUiEvent) -> Unit,
    type: SeasonRankingType,
) = onEvent(DataUiEvent.RetryLoadMoreRankings(type))

/**
 * Lays out the column titles with the same start and end padding as the rows: rank, player
 * (weighted), two type-dependent stat columns, win rate, then the score cell. Tapping the score
 * cell opens a help dialog whose visibility is kept with rememberSaveable, so an open dialog stays
 * open after a configuration change. The score cell also reports its window bounds for the feature
 * guide.
 */
@Composable
private fun SeasonRankingHeader(
    type: SeasonRankingType,
    onScoreHeaderHole: (Rect) -> Unit = {},
) {
    // A plain saveable Boolean flag: true composes the dialog at the end of the row, and
    // confirming the dialog resets it to false.
    val scoreDialogVisible = rememberSaveable { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(SeasonRankingLayout.headerHeight)
            .background(BilliardTheme.colors.surface)
            .testTag("season_ranking_header_${type.name}")
            .padding(
                start = SeasonRankingLayout.contentStart,
                end = SeasonRankingLayout.contentEnd,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RankingCell(
            text = stringResource(R.string.data_rank),
            width = SeasonRankingLayout.rankWidth,
            isHeader = true,
            textAlign = TextAlign.Start,
        )
        Text(
            text = stringResource(R.string.data_player),
            modifier = Modifier.weight(1f),
            style = BilliardTheme.typography.caption.asSingleLine(),
            color = BilliardPalette.gray666,
            textAlign = TextAlign.Start,
            maxLines = 1,
        )
        // The first stat title follows the same rule the row uses for its first value: clearance
        // for ChineseEightBall, big gold for every other type.
        RankingCell(
            text = stringResource(
                if (type == SeasonRankingType.ChineseEightBall) {
                    R.string.data_season_ranking_clearance
                } else {
                    R.string.data_season_ranking_big_gold
                },
            ),
            width = SeasonRankingLayout.statWidth,
            isHeader = true,
        )
        // The second stat title likewise matches the row: table clear for ChineseEightBall, small
        // gold otherwise.
        RankingCell(
            text = stringResource(
                if (type == SeasonRankingType.ChineseEightBall) {
                    R.string.data_season_ranking_table_clear
                } else {
                    R.string.data_season_ranking_small_gold
                },
            ),
            width = SeasonRankingLayout.statWidth,
            isHeader = true,
        )
        RankingCell(
            text = stringResource(R.string.data_season_ranking_win_rate),
            width = SeasonRankingLayout.statWidth,
            isHeader = true,
        )
        // The score cell has a fixed width and full header height, and the whole cell is
        // clickable, not just the text and icon.
        Box(
            modifier = Modifier
                .width(SeasonRankingLayout.scoreWidth)
                .fillMaxHeight()
                // Reports the score column's window bounds for the feature guide.
                .onGloballyPositioned { coordinates ->
                    onScoreHeaderHole(coordinates.guideHoleInWindow())
                }
                .clickable { scoreDialogVisible.value = true },
            contentAlignment = Alignment.Center,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.data_season_ranking_score),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    color = BilliardPalette.gray666,
                    maxLines = 1,
                )
                // An Unspecified tint keeps the help drawable's own colours. The padding inside
                // the fixed size shrinks the drawn icon and nudges it 2dp down to line up with the
                // caption.
                Icon(
                    painter = painterResource(R.drawable.ic_help),
                    contentDescription = null,
                    modifier = Modifier
                        .size(BilliardTheme.dimens.iconTiny)
                        .padding(top = 2.dp),
                    tint = Color.Unspecified,
                )
            }
        }
        // A 2dp end spacer follows the score cell inside the padded row.
        Spacer(modifier = Modifier.width(2.dp))

        // The dialog is composed only while the flag is true, and its confirm action is what sets
        // it back to false.
        if (scoreDialogVisible.value) {
            BilliardAckDialog(
                title = stringResource(R.string.data_season_ranking_score_dialog_title),
                message = stringResource(R.string.data_season_ranking_score_dialog_message),
                confirmText = stringResource(R.string.data_season_ranking_score_dialog_ack),
                onConfirm = { scoreDialogVisible.value = false },
            )
        }
    }
}

/**
 * Draws one ranking row at fixed rowHeight on the colorInt background: rank or medal, avatar and
 * name, two type-dependent counts, win rate and score. The row is clickable only when playerId is
 * not blank. Each stat cell is spacingSmall narrower than statWidth and is followed by a
 * spacingSmall spacer, so cell plus gap spans statWidth; statWidth 48dp and spacingSmall 8dp give
 * a 40dp cell and an 8dp gap.
 */
@Composable
internal fun SeasonRankingRow(
    colorInt: Color,
    type: SeasonRankingType,
    item: SeasonRankingUiItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The clickable comes after background and before the padding, so the touch area covers the
    // full row width. A blank playerId disables the click entirely.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(SeasonRankingLayout.rowHeight)
            .background(colorInt)
            .testTag("season_ranking_row")
            .clickable(
                enabled = item.playerId.isNotBlank(),
                onClick = onClick
            )
            .padding(
                start = SeasonRankingLayout.contentStart,
                end = SeasonRankingLayout.contentEnd
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // offset moves the rank content 7dp left when drawn without changing the space it takes,
        // so the avatar and the columns after it keep their positions.
        Box(
            modifier = Modifier
                .width(SeasonRankingLayout.rankWidth)
                .offset(x = (-7).dp),
            contentAlignment = Alignment.Center
        ) {
            // The top three ranks get a medal instead of a number
            if (item.rank in 1..3) {
                // BilliardMedalIcon receives only ranks 1, 2 and 3.
                BilliardMedalIcon(rank = item.rank)
            } else {
                // Every other rank, including 0 or a negative value, is printed as its number;
                // rank 4 shows as 4.
                Text(
                    text = item.rank.toString(),
                    style = BilliardTheme.typography.subtitle2,
                    color = BilliardPalette.gray666,
                    maxLines = 1,
                    textAlign = TextAlign.Center
                )
            }
        }
        // The player block takes the width left after the fixed rank and stat cells, and inside it
        // the name takes what remains after the avatar and gap.
        Row(
            modifier = Modifier
                .weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar test tag uses item.id, while the row's click event uses playerId.
            TournamentPlayerAvatar(
                name = item.playerName,
                avatarUrl = item.avatarUrl,
                size = SeasonRankingLayout.avatarSize,
                modifier = Modifier.testTag("season_ranking_avatar_${item.id}")
            )
            Spacer(Modifier.width(SeasonRankingLayout.avatarNameGap))
            // A blank name is shown as a dash so the column is never visually empty. Long names
            // ellipsize on one line.
            Text(
                text = item.playerName.ifBlank { "-" },
                style = BilliardTheme.typography.body1.asSingleLine(),
                color = BilliardPalette.gray666,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // A small gap separates the player block from the first stat cell.
        Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
        // Chinese eight-ball shows clearance counts; other types show gold counts
        val firstValue = if (type == SeasonRankingType.ChineseEightBall) {
            item.clearanceCount.toString()
        } else {
            item.bigGold.toString()
        }
        RankingCell(
            firstValue,
            SeasonRankingLayout.statWidth - BilliardTheme.dimens.spacingSmall
        )
        Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
        val secondValue = if (type == SeasonRankingType.ChineseEightBall) {
            item.tableClearCount.toString()
        } else {
            item.smallGold.toString()
        }
        RankingCell(
            secondValue,
            SeasonRankingLayout.statWidth - BilliardTheme.dimens.spacingSmall
        )
        Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
        // winRate is already a String and is shown exactly as the item formats it.
        RankingCell(
            item.winRate,
            SeasonRankingLayout.statWidth - BilliardTheme.dimens.spacingSmall
        )
        Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
        // score is printed with toString, so it uses no grouping separators. Like every cell it
        // ellipsizes when wider than its fixed width.
        RankingCell(
            item.score.toString(),
            SeasonRankingLayout.statWidth - BilliardTheme.dimens.spacingSmall
        )
        Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
    }
}

/**
 * 官方排行榜普通榜单分割线高度，使用细线显示列表分隔。
 */
private val officialLeaderboardRankingDividerHeight = 1.dp

/**
 * 排行榜表格单元格：表头使用 caption 灰色样式，数据行使用加粗正文样式，单行省略显示。
 */
@Composable
private fun RowScope.RankingCell(
  text: String,
  width: Dp,
  isHeader: Boolean = false,
  textAlign: TextAlign = TextAlign.Start,
) {
  // The width is fixed by the caller, so a value too long for it is cut with an ellipsis instead
  // of widening the column and pushing later columns out of line with the header. Text alignment
  // defaults to start for both header and data cells.
  Text(
    text = text,
    modifier = Modifier.width(width),
    style = if (isHeader) {
      BilliardTheme.typography.caption.asSingleLine()
    } else {
      BilliardTheme.typography.body1.asSingleLine()
        .copy(fontWeight = FontWeight.Bold)
    },
    color = if (isHeader) BilliardPalette.gray666 else BilliardTheme.colors.primaryText,
    maxLines = 1,
    overflow = TextOverflow.Ellipsis,
    textAlign = textAlign,
  )
}

/**
 * The divider is inset by spacingSmall on each side, so it stops short of the page edges, and it
 * draws the 1dp line from the constant above.
 */
@Composable
private fun SeasonRankingDivider() {
  HorizontalDivider(
    modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingSmall),
    thickness = officialLeaderboardRankingDividerHeight,
    color = BilliardTheme.colors.divider,
  )
}

/**
 * Builds a full DataUiState from the preview data for one type and one paged state. It renders the
 * real screen with a no-op onEvent, so taps and pulls change nothing, and with the default no-op
 * guide callbacks.
 */
@Composable
private fun PreviewSeasonRankingContent(
  type: SeasonRankingType,
  rankings: PagedListUiState<SeasonRankingUiItem>,
) {
  BilliardTheme {
    val previewState = SeasonRankingPreviewData.state(type = type, rankings = rankings)
    SeasonRankingContent(
      uiState = previewState,
      onEvent = {},
      modifier = Modifier.fillMaxSize(),
    )
  }
}

/**
 * Filled table for ChineseEightBall, where the two stat columns show clearance and table-clear
 * counts.
 */
@Preview(name = "赛季排名-中八", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentChineseEightBall() {
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseEightBall,
    rankings = SeasonRankingPreviewData.filledRankings(),
  )
}

/**
 * Filled table for ChineseNineBall, where the two stat columns show big and small gold counts.
 */
@Preview(name = "赛季排名-中九", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentChineseNineBall() {
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseNineBall,
    rankings = SeasonRankingPreviewData.filledRankings(),
  )
}

/**
 * Other also takes the non-eight-ball path, so its columns are big and small gold as well.
 */
@Preview(name = "赛季排名-其他", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentOther() {
  PreviewSeasonRankingContent(
    type = SeasonRankingType.Other,
    rankings = SeasonRankingPreviewData.filledRankings(),
  )
}

/**
 * isInitialLoading is the first branch checked, so this preview shows the spinner below the header
 * whatever the other defaults are.
 */
@Preview(name = "赛季排名-数据加载状态", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentLoading() {
  // Only isInitialLoading is set; the other fields keep their PagedListUiState defaults.
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseEightBall,
    rankings = PagedListUiState(
      isInitialLoading = true,
    ),
  )
}

@Preview(name = "赛季排名-数据空状态", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentEmpty() {
  // A PagedListUiState with every field at its default is passed, so which branch of the page's
  // switch appears depends on those defaults.
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseEightBall,
    rankings = PagedListUiState(),
  )
}

@Preview(name = "赛季排名-数据错误状态", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentError() {
  // Only initialError is set, so the error content shows as long as isInitialLoading defaults to
  // false, since loading is checked first.
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseEightBall,
    rankings = PagedListUiState(
      initialError = AppError.Network,
    ),
  )
}

@Preview(name = "赛季排名-数据加载更多状态", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentLoadingMore() {
  // Uses preview rankings in the load-more state, so the list shows together with the footer's
  // loading-more state.
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseEightBall,
    rankings = SeasonRankingPreviewData.loadingMoreRankings(),
  )
}

/**
 * Draws the bar alone, with the menu closed and group_men selected. If the preview groups contain
 * that id, the group's name shows under the selected chip.
 */
@Composable
private fun PreviewPlayerRankingFilterBar(type: SeasonRankingType) {
    BilliardTheme {
        val state = RankingGroupListUiState(groups = SeasonRankingPreviewData.groups)
        PlayerRankingFilterBar(
            type,
            false,
            state,
            "group_men",
            { _, _ -> },
            Modifier
                .padding(BilliardTheme.dimens.spacingLarge)
                .fillMaxWidth(),
        )
    }
}

/**
 * The menu-open flag is true here, but the bar does not compose the Popup; that lives in the body,
 * so this preview shows only the bar.
 */
@Preview(name = "排行榜筛选栏 - 搜索组", backgroundColor = 0xFFEEEEF5, showBackground = true)
@Composable
private fun PreviewPlayerRankingFilterBarWithSearch() {
    BilliardTheme {
        PlayerRankingFilterBar(
            SeasonRankingType.ChineseEightBall,
            true,
            RankingGroupListUiState(groups = SeasonRankingPreviewData.groups),
            "group_men",
            { _, _ -> },
            Modifier
                .padding(BilliardTheme.dimens.spacingLarge)
                .fillMaxWidth(),
        )
    }
}

@Preview(name = "排行榜筛选栏 - 中式八球子榜", backgroundColor = 0xFFEEEEF5, showBackground = true)
@Composable
private fun PreviewPlayerRankingFilterBarChineseEightBall() {
    // Preview of the filter bar with the eight-ball chip selected.
    PreviewPlayerRankingFilterBar(SeasonRankingType.ChineseEightBall)
}

@Preview(name = "排行榜筛选栏 - 中式九球子榜", backgroundColor = 0xFFEEEEF5, showBackground = true)
@Composable
private fun PreviewPlayerRankingFilterBarChineseNineBall() {
    // Preview of the filter bar with the nine-ball chip selected.
    PreviewPlayerRankingFilterBar(SeasonRankingType.ChineseNineBall)
}

// region 事业部 / 错误态 ---------------------------------------------

@Composable
private fun PreviewPlayerRankingGroupMenu(state: RankingGroupListUiState, groupId: String = "") {
    // Shows the menu surface without the Popup, inside a padded box, with no-op select and retry
    // callbacks so every menu state can be viewed on its own.
    BilliardTheme {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BilliardTheme.dimens.spacingLarge),
            contentAlignment = Alignment.TopStart,
        ) {
            PlayerRankingGroupMenu(
                state,
                groupId,
                {},
                {},
            )
        }
    }
}

@Preview(name = "事业部菜单 - 组列表", showBackground = true, backgroundColor = 0xFFEEEEF5)
@Composable
private fun PreviewPlayerRankingGroupMenuGroups() {
    // With group_men selected, the matching row is drawn bold and green with the check icon, and
    // the other rows are plain.
    PreviewPlayerRankingGroupMenu(RankingGroupListUiState(groups = SeasonRankingPreviewData.groups), groupId = "group_men")
}

@Preview(name = "事业部菜单 - 加载中", showBackground = true, backgroundColor = 0xFFEEEEF5)
@Composable
private fun PreviewPlayerRankingGroupMenuLoading() {
    // loading is checked first, so the spinner row shows even though no groups exist.
    PreviewPlayerRankingGroupMenu(RankingGroupListUiState(loading = true))
}

@Preview(name = "事业部菜单 - 空态", showBackground = true, backgroundColor = 0xFFEEEEF5)
@Composable
private fun PreviewPlayerRankingGroupMenuEmpty() {
    // No groups and no error reach the third branch, which shows the empty message.
    PreviewPlayerRankingGroupMenu(RankingGroupListUiState())
}

@Preview(name = "事业部菜单 - 错误", showBackground = true, backgroundColor = 0xFFEEEEF5)
@Composable
private fun PreviewPlayerRankingGroupMenuError() {
    // An error with no groups reaches the clickable retry row.
    PreviewPlayerRankingGroupMenu(RankingGroupListUiState(error = AppError.Network))
}

// endregion

@Composable
private fun PreviewSeasonRankingHeaderChineseEightBall() {
    // Eight-ball header: the stat columns are titled clearance and table clear.
    BilliardTheme {
        SeasonRankingHeader(SeasonRankingType.ChineseEightBall)
    }
}

@Composable
private fun PreviewSeasonRankingHeaderChineseNineBall() {
    // Nine-ball header: the stat columns are titled big gold and small gold.
    BilliardTheme {
        SeasonRankingHeader(SeasonRankingType.ChineseNineBall)
    }
}

@Composable
private fun PreviewSeasonRankingRowChineseEightBall() {
    // Sample rows for eight-ball show clearance and table-clear values.
    PreviewSeasonRankingRows(type = SeasonRankingType.ChineseEightBall)
}

@Composable
private fun PreviewSeasonRankingRowChineseNineBall() {
    // Sample rows for nine-ball show big and small gold values.
    PreviewSeasonRankingRows(type = SeasonRankingType.ChineseNineBall)
}

@Composable
private fun PreviewSeasonRankingRows(type: SeasonRankingType) {
    // Three sample rows with ranks 1, 2 and 4 exercise both rank paths: medals for the first two
    // and the plain number 4 for the third. The backgrounds run page background, white, page
    // background.
    BilliardTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(BilliardTheme.colors.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The items are built by SeasonRankingPreviewData with only the rank and player name
            // given, so every other field comes from that builder.
            listOf(
                SeasonRankingPreviewData.rankingItem(rank = 1, playerName = "张三"),
                SeasonRankingPreviewData.rankingItem(rank = 2, playerName = "李四"),
                SeasonRankingPreviewData.rankingItem(rank = 4, playerName = "王五"),
            ).forEachIndexed { index, item ->
                // Rows alternate between the page background and white.
                SeasonRankingRow(
                    item = item,
                    type = type,
                    colorInt = if (index % 2 == 0) BilliardPalette.minePageBackground else Color.White,
                    onClick = {},
                )
                // No divider after the last of the three rows.
                if (index < 2) {
                    // The fixed limit of 2 matches the three-item list, giving dividers after
                    // indexes 0 and 1; changing the list size means changing this number.
                    SeasonRankingDivider()
                }
            }
        }
    }
}
