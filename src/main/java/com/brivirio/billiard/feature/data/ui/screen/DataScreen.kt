/*
 * Hosts the Data tab, which switches between a season player ranking and a tournament list and
 * shows a season filter, search and step-by-step feature guides. DataViewModel owns the selected
 * tab and season and the ranking data, while TournamentListViewModel owns the tournament pages.
 * State from both flows is collected into Compose state, and one-off effects from each are
 * collected in launched effects that turn them into navigation callbacks or toasts. The child
 * content reports the on-screen rectangles of guide anchors back up through callbacks. Launched
 * effects then use those rectangles and the loading state to decide when each guide may be shown
 * or must be skipped.
 */
package com.brivirio.billiard.feature.data.ui.screen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.component.BilliardFilterIcon
import com.brivirio.billiard.core.ui.component.immersiveTopBarInsets
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideArrowAlign
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideArrowStyle
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideKey
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideOverlay
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideStepUi
import com.brivirio.billiard.core.ui.featureguide.rememberFeatureGuideSession
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.DataTab
import com.brivirio.billiard.feature.data.ui.vm.DataUiEffect
import com.brivirio.billiard.feature.data.ui.vm.DataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.DataViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.feature.data.ui.vm.TournamentListUiEffect
import com.brivirio.billiard.feature.data.ui.vm.TournamentListUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentListViewModel

/**
 * Entry composable for the data tab. Both view models are created through the composition's
 * ViewModelStore, and the tournament one uses its own key so it does not share an instance with
 * DataViewModel. Refreshes run only when the caller raises refreshRequestId above the last value
 * handled. Season changes always reach the tournament list. On the ranking tab a change is applied
 * as a selection, and on the tournament tab it is only highlighted.
 */
@Composable
fun dataScreen(
    repository: DataRepository,
    refreshRequestId: Long = 0L,
    onOpenSearch: () -> Unit = {},
    onOpenPlayerProfile: (String) -> Unit = {},
    onOpenTournamentData: (TournamentDataArgs) -> Unit = {},
    viewModel: DataViewModel = viewModel(factory = DataViewModel.factory(repository)),
    tournamentListViewModel: TournamentListViewModel = viewModel(
        key = "tournamentList",
        factory = TournamentListViewModel.factory(repository),
    ),
) {
    val uiState by viewModel.state.collectAsState()
    val tournamentListState by tournamentListViewModel.state.collectAsState()
    val context = LocalContext.current
    val stateHolder = rememberSaveableStateHolder()
    // Saveable, so an open season menu survives configuration changes. It is forced closed
    // whenever the tournament tab is entered.
    var isSeasonMenuExpanded by rememberSaveable { mutableStateOf(false) }
    // The second argument is the number of steps in each guide. The event guide has a single step
    // and the player guide has three, which matches the step texts built further down.
    val dataEventGuide = rememberFeatureGuideSession(FeatureGuideKey.DataEvent, 1)
    val dataPlayerGuide = rememberFeatureGuideSession(FeatureGuideKey.DataPlayer, 3)
    // Window rectangle of the tournament card used as the event guide's cutout. It stays null
    // until the tournament list reports one.
    var tournamentCardHole by remember { mutableStateOf<Rect?>(null) }
    // Smallest row index reported so far for the guide anchor. It starts at Int.MAX_VALUE so the
    // first report is always accepted. It is plain remember, so it resets only when this
    // composable leaves composition.
    var maxVisibleRowIndex by remember { mutableIntStateOf(Int.MAX_VALUE) }
    // These three rectangles are the cutouts for player guide steps 0, 1 and 2. They are filled in
    // by callbacks from SeasonRankingContent.
    var rankingTypeBarHole by remember { mutableStateOf<Rect?>(null) }
    var rankingScoreHeaderHole by remember { mutableStateOf<Rect?>(null) }
    var rankingPlayerHole by remember { mutableStateOf<Rect?>(null) }
    // Highest refresh id already acted on. It is saveable, so a recreated screen that receives the
    // same id again does not refresh a second time.
    var handledRefreshRequestId by rememberSaveable { mutableLongStateOf(0L) }

    // Keyed on the view model, so Enter is sent once for each view model instance rather than on
    // every recomposition.
    LaunchedEffect(viewModel) {
        viewModel.onEvent(DataUiEvent.Enter)
    }

    LaunchedEffect(refreshRequestId) {
        // Only ids strictly greater than the last one trigger a refresh. Example: with 3 already
        // handled, receiving 3 again does nothing and receiving 4 refreshes. The default of 0
        // never refreshes.
        if (refreshRequestId <= handledRefreshRequestId) return@LaunchedEffect
        handledRefreshRequestId = refreshRequestId
        // Only the visible tab is refreshed. The ranking refresh is limited to the ranking type
        // that is currently selected.
        when (uiState.selectedTab) {
            DataTab.Ranking89 -> viewModel.onEvent(DataUiEvent.RefreshRankings(uiState.selectedRankingType))
            DataTab.Tournament -> tournamentListViewModel.onEvent(TournamentListUiEvent.Refresh)
        }
    }

    // Collects for as long as the keys stay the same. A new callback or context restarts the
    // collector, so the newest lambdas are always the ones invoked.
    LaunchedEffect(viewModel, onOpenSearch, onOpenPlayerProfile, context) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is DataUiEffect.OpenSearch -> onOpenSearch()
                is DataUiEffect.OpenPlayerProfile -> onOpenPlayerProfile(effect.playerId)
                is DataUiEffect.ShowToast -> Toast.makeText(context, effect.messageResId, Toast.LENGTH_SHORT).show()
            }
        }
    }
    // Same pattern for tournament effects. Opening a tournament goes through the view model first,
    // and this collector then calls onOpenTournamentData with the args it emits.
    LaunchedEffect(tournamentListViewModel, onOpenTournamentData, context) {
        tournamentListViewModel.effects.collect { effect ->
            when (effect) {
                is TournamentListUiEffect.OpenTournamentData -> onOpenTournamentData(effect.args)
                is TournamentListUiEffect.ShowToast ->
                    Toast.makeText(context, effect.messageResId, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Runs each time the selected tab changes. Leaving the tournament tab does nothing here.
    LaunchedEffect(uiState.selectedTab) {
        if (uiState.selectedTab == DataTab.Tournament) {
            isSeasonMenuExpanded = false
            // The year is pushed before Enter, so the list's first load uses the season chosen in
            // the top bar. Swapping the two calls could load one year and then immediately switch
            // to another.
            tournamentListViewModel.onEvent(TournamentListUiEvent.SelectYear(uiState.selectedSeason))
            tournamentListViewModel.onEvent(TournamentListUiEvent.Enter)
        }
    }

    // Re-evaluates the event guide whenever the tab, the anchor rectangle, the list's loading,
    // emptiness, page or error state, or the guide's completion changes.
    LaunchedEffect(
        uiState.selectedTab,
        tournamentCardHole,
        tournamentListState.isInitialLoading,
        tournamentListState.isEmptySuccess,
        tournamentListState.pageNum,
        tournamentListState.initialError,
        dataEventGuide.isCompleted(),
    ) {
        if (uiState.selectedTab != DataTab.Tournament) return@LaunchedEffect
        if (dataEventGuide.isCompleted()) return@LaunchedEffect
        // No decision is made while the first page is loading or after it failed. The guide
        // neither shows nor skips, so a later successful load can still show it.
        if (tournamentListState.isInitialLoading || tournamentListState.initialError != null) return@LaunchedEffect
        // A successful load that produced no tournaments has no card to point at, so the guide
        // group is skipped instead of waiting forever.
        if (tournamentListState.isEmptySuccess && tournamentListState.pageNum >= 1) {
            dataEventGuide.skipGroupDueToMissingAnchor()
            return@LaunchedEffect
        }
        // The list has items but no skip applies yet. The guide is attempted only once items
        // exist. tryShow receives the current card rectangle, which may still be null before the
        // first row is measured.
        if (tournamentListState.items.isEmpty()) return@LaunchedEffect
        dataEventGuide.tryShow(tournamentCardHole)
    }

    // Re-evaluates the player guide when the tab, the current step, or any of the three anchor
    // rectangles changes.
    LaunchedEffect(
        uiState.selectedTab,
        dataPlayerGuide.stepIndex,
        rankingTypeBarHole,
        rankingScoreHeaderHole,
        rankingPlayerHole,
        dataPlayerGuide.isCompleted(),
    ) {
        if (uiState.selectedTab != DataTab.Ranking89) return@LaunchedEffect
        if (dataPlayerGuide.isCompleted()) return@LaunchedEffect
        // Reads the ranking for the currently selected type only, so switching type while the
        // guide is open checks that type's loading state.
        val ranking = uiState.rankingsFor(uiState.selectedRankingType)
        if (ranking.isInitialLoading || ranking.initialError != null) return@LaunchedEffect
        // Steps 0 and 1 point at the type bar and score header, which exist even when the list is
        // empty. Only step 2 needs a player row, so an empty ranking skips the group only once
        // that step is reached.
        if (ranking.items.isEmpty() && dataPlayerGuide.stepIndex >= 2) {
            dataPlayerGuide.skipGroupDueToMissingAnchor()
            return@LaunchedEffect
        }
        // Picks the cutout for the current step. Any index of 2 or higher uses the player row.
        val hole = when (dataPlayerGuide.stepIndex) {
            0 -> rankingTypeBarHole
            1 -> rankingScoreHeaderHole
            else -> rankingPlayerHole
        }
        dataPlayerGuide.tryShow(hole)
    }

    // Top bar above the body of the selected tab. The guide overlays are emitted after this Column
    // so they draw on top of it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardPalette.grayF9F9F9),
    ) {
        DataTopBar(
            selectedTab = uiState.selectedTab,
            selectedSeason = uiState.selectedSeason,
            availableSeasons = uiState.availableSeasons,
            isSeasonMenuExpanded = isSeasonMenuExpanded,
            onSeasonMenuExpandedChange = { isSeasonMenuExpanded = it },
            onSeasonSelected = { season ->
                if (uiState.selectedTab == DataTab.Ranking89) {
                    viewModel.onEvent(DataUiEvent.SelectSeason(season))
                } else {
                    viewModel.onEvent(DataUiEvent.HighlightSeason(season))
                }
                tournamentListViewModel.onEvent(TournamentListUiEvent.SelectYear(season))
            },
            onSearchClick = { viewModel.onEvent(DataUiEvent.SearchClicked) },
            onTabSelected = { tab -> viewModel.onEvent(DataUiEvent.SelectTab(tab)) },
        )
        // Keys saved UI state by tab name, so each tab keeps its own rememberSaveable state, such
        // as scroll position, when the user switches away and back.
        stateHolder.SaveableStateProvider(uiState.selectedTab.name) {
            when (uiState.selectedTab) {
                DataTab.Ranking89 -> SeasonRankingContent(
                    uiState = uiState,
                    onEvent = viewModel::onEvent,
                    modifier = Modifier.fillMaxSize(),
                    onRankingTypeRowHole = { rankingTypeBarHole = it },
                    onScoreHeaderHole = { rankingScoreHeaderHole = it },
                    onPlayerRowHole = { rankingPlayerHole = it },
                )

                DataTab.Tournament -> TournamentListContent(
                    state = tournamentListState,
                    onEvent = tournamentListViewModel::onEvent,
                    onTournamentClick = {
                        tournamentListViewModel.onEvent(TournamentListUiEvent.TournamentClicked(it.openArgs))
                    },
                    onSearchClick = { viewModel.onEvent(DataUiEvent.SearchClicked) },
                    onGuideItemHole = { rowIndex, rect ->
                        if (rowIndex <= maxVisibleRowIndex) {
                            maxVisibleRowIndex = rowIndex
                            tournamentCardHole = rect
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }

    // The event guide overlay exists only on the tournament tab. Its arrow is aligned horizontally
    // to the centre of the cutout, and it stays unset while there is no hole.
    if (uiState.selectedTab == DataTab.Tournament) {
        FeatureGuideOverlay(
            visible = dataEventGuide.visible,
            holeInRoot = dataEventGuide.holeRect,
            step = FeatureGuideStepUi(
                title = stringResource(R.string.feature_guide_data_event_title),
                description = stringResource(R.string.feature_guide_data_event_desc),
                primaryLabel = stringResource(CoreUiR.string.feature_guide_got_it),
                secondaryLabel = stringResource(CoreUiR.string.feature_guide_close),
            ),
            onPrimaryClick = { dataEventGuide.onPrimary(isLastStep = true) },
            onSecondaryClick = { dataEventGuide.onSkipOrClose() },
            arrowStyle = FeatureGuideArrowStyle(
                align = FeatureGuideArrowAlign.Custom,
                customXInWindow = dataEventGuide.holeRect?.center?.x,
            ),
        )
    }
    // Builds the text for the current player guide step. Steps 0, 1 and 2 use the resources
    // numbered 2, 3 and 4 respectively.
    if (uiState.selectedTab == DataTab.Ranking89) {
        val step = dataPlayerGuide.stepIndex
        val stepUi = FeatureGuideStepUi(
            title = stringResource(
                when (step) {
                    0 -> R.string.feature_guide_data_player_2_title
                    1 -> R.string.feature_guide_data_player_3_title
                    else -> R.string.feature_guide_data_player_4_title
                },
            ),
            description = stringResource(
                when (step) {
                    0 -> R.string.feature_guide_data_player_2_desc
                    1 -> R.string.feature_guide_data_player_3_desc
                    else -> R.string.feature_guide_data_player_4_desc
                },
            ),
            stepIndex = step + 1,
            stepTotal = 3,
            primaryLabel = stringResource(
                if (step >= 2) CoreUiR.string.feature_guide_got_it else CoreUiR.string.feature_guide_next,
            ),
            secondaryLabel = stringResource(CoreUiR.string.feature_guide_skip),
        )
        FeatureGuideOverlay(
            visible = dataPlayerGuide.visible,
            holeInRoot = dataPlayerGuide.holeRect,
            step = stepUi,
            onPrimaryClick = { dataPlayerGuide.onPrimary(isLastStep = step >= 2) },
            onSecondaryClick = { dataPlayerGuide.onSkipOrClose() },
            arrowStyle = FeatureGuideArrowStyle(
                align = when (step) {
                    0 -> FeatureGuideArrowAlign.Start
                    1 -> FeatureGuideArrowAlign.End
                    else -> FeatureGuideArrowAlign.Custom
                },
                edgeInset = 20.dp,
                customXInWindow = dataPlayerGuide.holeRect?.center?.x,
            ),
        )
    }
}

/**
 * Fixed-height bar made of a spacer for the status bar insets, a centred pair of tabs, an
 * end-aligned filter button and the season popup. The filter button toggles the same menu on both
 * tabs and only its test tag changes. Opening or closing the menu is reported upward; this
 * composable holds no state of its own.
 */
@Composable
private fun DataTopBar(
    selectedTab: DataTab,
    selectedSeason: Int,
    availableSeasons: List<Int>,
    isSeasonMenuExpanded: Boolean,
    onSeasonMenuExpandedChange: (Boolean) -> Unit,
    onSeasonSelected: (Int) -> Unit,
    onSearchClick: () -> Unit,
    onTabSelected: (DataTab) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = BilliardTheme.colors.surface,
        tonalElevation = 0.dp,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Reserves the height of the top insets so the tabs sit below the status bar in
            // immersive mode.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsTopHeight(immersiveTopBarInsets()),
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(DataScreenLayout.mainTabHeight),
            ) {
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy(DataScreenLayout.mainTabSpacing),
                    verticalAlignment = Alignment.Top,
                ) {
                    DataTabItem(
                        title = stringResource(R.string.data_tab_tournament),
                        isSelected = selectedTab == DataTab.Tournament,
                        testTag = "data_top_tab_tournament",
                        onClick = { onTabSelected(DataTab.Tournament) },
                    )
                    DataTabItem(
                        title = stringResource(R.string.data_leaderboard_player),
                        isSelected = selectedTab == DataTab.Ranking89,
                        testTag = "data_top_tab_player_ranking",
                        onClick = { onTabSelected(DataTab.Ranking89) },
                    )
                }
                // Click area of the size of a large icon with no ripple. Each click flips the menu
                // between open and closed through the callback.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = BilliardTheme.dimens.spacingLarge)
                        .size(BilliardTheme.dimens.iconLarge)
                        .testTag(if (selectedTab == DataTab.Ranking89) "data_filter_button" else "data_search_button")
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onSeasonMenuExpandedChange(!isSeasonMenuExpanded) },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Shows the checked filter icon whenever the selected season is not the first
                    // entry. Example: with seasons [2026, 2025], picking 2025 gives index 1, which
                    // is checked. A season missing from the list gives -1 and is also checked.
                    BilliardFilterIcon(isCheck = availableSeasons.indexOf(selectedSeason) != 0)
                }
                // The popup exists only while the menu is open, so closing it removes it from
                // composition.
                if (isSeasonMenuExpanded) {
                    DataSeasonDropdown(
                        seasons = availableSeasons,
                        selectedSeason = selectedSeason,
                        onDismiss = { onSeasonMenuExpandedChange(false) },
                        onSelected = { season ->
                            onSeasonMenuExpandedChange(false)
                            onSeasonSelected(season)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Single top tab with its title padded down from the top and, when selected, a green pill
 * indicator at the bottom. The click area covers the full tab height without a ripple.
 */
@Composable
internal fun DataTabItem(
    title: String,
    isSelected: Boolean,
    testTag: String,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .height(DataScreenLayout.mainTabHeight)
            .testTag(testTag)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.TopCenter,
    ) {
        Text(
            modifier = Modifier.padding(top = DataScreenLayout.mainTabTextTop),
            text = title,
            color = if (isSelected) BilliardTheme.colors.monthTextColor else BilliardPalette.gray666,
            style = BilliardTheme.typography.subtitle1.copy(
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            ).asSingleLine(),
        )
        // The indicator reuses the tab indicator dimensions from PlayerProfileLayout. A corner
        // radius equal to its height rounds both ends fully.
        if (isSelected) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .size(
                        width = PlayerProfileLayout.mainTabIndicatorWidth,
                        height = PlayerProfileLayout.mainTabIndicatorHeight,
                    )
                    .clip(RoundedCornerShape(PlayerProfileLayout.mainTabIndicatorHeight))
                    .background(Color(0xFF12B978)),
            )
        }
    }
}

/**
 * Season picker shown in a popup anchored by SeasonMenuPositionProvider. Each season becomes a
 * row, and the selected row is shown bold with a check mark.
 */
@Composable
private fun DataSeasonDropdown(
    seasons: List<Int>,
    selectedSeason: Int,
    onDismiss: () -> Unit,
    onSelected: (Int) -> Unit,
) {
    // With no seasons nothing is drawn, not even the popup, so there is no dismiss target.
    if (seasons.isEmpty()) return
    val density = LocalDensity.current
    // Offsets are converted from dp to whole pixels for the position provider. The vertical offset
    // is a medium icon height plus the menu's extra offset.
    val xOffsetPx = with(density) { (BilliardTheme.dimens.spacingLarge).roundToPx() }
    val yOffsetPx = with(density) { (BilliardTheme.dimens.iconMedium + DataFilterMenuLayout.offsetY).roundToPx() }
    // The provider is rebuilt only when a pixel offset changes, for example after a density
    // change.
    val positionProvider = remember(xOffsetPx, yOffsetPx) {
        SeasonMenuPositionProvider(endInsetPx = xOffsetPx, yOffsetPx = yOffsetPx)
    }
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true, clippingEnabled = false),
    ) {
        Surface(
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusLarge),
            color = Color.White,
            tonalElevation = DataFilterMenuLayout.elevation,
            shadowElevation = DataFilterMenuLayout.elevation,
        ) {
            Column(
                modifier = Modifier
                    .width(IntrinsicSize.Max)
                    .background(Color.White, RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
                    .padding(vertical = BilliardTheme.dimens.spacingExtraSmall),
            ) {
                seasons.forEach { season ->
                    val selected = season == selectedSeason
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = stringResource(R.string.data_season_format, season),
                                color = if (selected) DataScreenLayout.filterActiveColor else Color(0xFF102023),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = BilliardTheme.typography.body1.copy(
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                ).asSingleLine(),
                            )
                        },
                        onClick = { onSelected(season) },
                        modifier = Modifier
                            .testTag("data_season_option_$season")
                            .padding(horizontal = BilliardTheme.dimens.spacingExtraSmall)
                            .background(Color.White, RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
                            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusLarge)),
                        trailingIcon = if (selected) {
                            { DataSeasonOptionCheck() }
                        } else {
                            null
                        },
                    )
                }
            }
        }
    }
}

/**
 * Renders the top bar for previews with a fixed 2026 season, preview season data and no-op
 * callbacks.
 */
@Composable
internal fun PreviewDataTopBar(
    selectedTab: DataTab,
    isSeasonMenuExpanded: Boolean = false,
) {
    DataTopBar(
        selectedTab = selectedTab,
        selectedSeason = 2026,
        availableSeasons = DataScreenPreviewData.availableSeasons,
        isSeasonMenuExpanded = isSeasonMenuExpanded,
        onSeasonMenuExpandedChange = {},
        onSeasonSelected = {},
        onSearchClick = {},
        onTabSelected = {},
    )
}

/**
 * Preview of the bar with the tournament tab selected.
 */
@Preview
@Composable
private fun PreviewDataTopBarTournament() {
    BilliardTheme {
        PreviewDataTopBar(selectedTab = DataTab.Tournament)
    }
}

/**
 * Preview of the bar with the player ranking tab selected.
 */
@Preview
@Composable
private fun PreviewDataTopBarPlayerRanking() {
    BilliardTheme {
        PreviewDataTopBar(selectedTab = DataTab.Ranking89)
    }
}

/** Check mark of the selected season row; the drawable keeps its own colours. */
@Composable
private fun DataSeasonOptionCheck() {
    // The tint is Color.Unspecified and the content description is null, so the icon is
    // decorative.
    androidx.compose.material3.Icon(
        androidx.compose.ui.res.painterResource(CoreUiR.drawable.ic_selected_true),
        null,
        Modifier.size(BilliardTheme.dimens.iconSmall),
        Color.Unspecified,
    )
}
