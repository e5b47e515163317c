/*
 * Renders a player's profile page: a header with follow, PK and rank actions, a swipeable tab
 * strip with one pager page per visible tab, a three-step feature guide overlay and two
 * confirmation dialogs. PlayerProfileScreen gets a PlayerProfileViewModel, reads its state flow as
 * Compose state and turns every user action into a PlayerProfileUiEvent through onEvent. One-shot
 * effects from the view model go to PlayerProfileEffectCollector, which holds the navigation
 * callbacks and both dialog-visibility states. The pager state is the single record of the
 * selected tab. The header and tabs report their window rects upward so the guide can cut its hole
 * over the anchor of the current step.
 */
package com.brivirio.billiard.feature.data.ui.screen

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.PlayerProfile
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.component.BilliardBackIcon
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardMoreIcon
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideArrowAlign
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideArrowStyle
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideKey
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideOverlay
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideSession
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideStepUi
import com.brivirio.billiard.core.ui.featureguide.guideHoleInWindow
import com.brivirio.billiard.core.ui.featureguide.rememberFeatureGuideSession
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.PlayerGameType
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileTab
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileUiEffect
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileUiState
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileViewModel
import java.text.DecimalFormat
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Screen entry point. None of the navigation callbacks are called directly from the UI. They are
 * handed to the effect collector, so navigation happens only when the view model emits an effect.
 * onRequestLogin receives a lambda to hold on to, and onOpenOpponentRankHistory is adapted so a
 * missing avatar arrives as an empty string.
 */
@Composable
fun PlayerProfileScreen(
    playerId: String,
    repository: DataRepository,
    initialProfile: PlayerProfile? = null,
    onBack: () -> Unit,
    onOpenMatch: (String, Boolean, Boolean) -> Unit,
    onOpenNews: (String) -> Unit,
    onOpenVideoPlayer: (String, String) -> Unit = { _, _ -> },
    onOpenPlayerProfile: (String) -> Unit = {},
    onOpenRankHistory: () -> Unit = {},
    onOpenPkStats: (String, String) -> Unit = { _, _ -> },
    onOpenOpponentRankHistory: (String, String, String) -> Unit = { _, _, _ -> },
    onRequestLogin: (() -> Unit) -> Unit,
) {
    // viewModel() keeps one instance per ViewModelStoreOwner, so the factory runs only when that
    // instance is first created. playerId and initialProfile reach the view model only through
    // that first creation.
    val viewModel = viewModel<PlayerProfileViewModel>(
        factory = PlayerProfileViewModel.factory(repository, playerId, initialProfile),
    )
    // Kept as a State object as well as a delegated value, so PlayerProfilePage can read the
    // current value itself through uiStateOf.
    val stateHolder = viewModel.state.collectAsState()
    val state by stateHolder
    val context = LocalContext.current
    // rememberSaveable keeps dialog visibility across configuration changes. The MutableState
    // objects themselves are passed to the effect collector and the helper functions that flip
    // them, while the delegated vars below read and write the same state.
    val followHintState = rememberSaveable { mutableStateOf(false) }
    val subscribeHintState = rememberSaveable { mutableStateOf(false) }
    var showFollowHintDialog by followHintState
    var showSubscribeHintDialog by subscribeHintState

    // The step count of 3 has to agree with the anchor choice below (steps 0, 1 and any later
    // step) and with stepTotal = 3 in the overlay.
    val playerProfileGuide = rememberFeatureGuideSession(
        key = FeatureGuideKey.PlayerProfile,
        totalSteps = 3,
    )
    // Window-space rects of the three guide anchors. They stay null until the matching composable
    // is first placed, and each placement writes a fresh rect, which re-triggers the guide effect.
    var tabsAnchorRect by remember { mutableStateOf<Rect?>(null) }
    var rankHeroAnchorRect by remember { mutableStateOf<Rect?>(null) }
    var pkButtonAnchorRect by remember { mutableStateOf<Rect?>(null) }

    // Recomputed only when showDynamicsTab changes. Filtering keeps enum declaration order, so
    // removing Dynamics shifts the index of every later tab, and pager page indices always refer
    // to this list.
    val visibleTabs = remember(state.showDynamicsTab) {
        if (state.showDynamicsTab) PlayerProfileTab.entries.toList() else PlayerProfileTab.entries.filter { it != PlayerProfileTab.Dynamics }
    }
    // The pageCount lambda reads visibleTabs, so the pager's page count follows the list whenever
    // it is rebuilt.
    val pagerState = rememberPagerState(pageCount = { visibleTabs.size })
    val coroutineScope = rememberCoroutineScope()

    // Keyed on the view model, so it starts once per instance. Enter is sent before collection
    // starts, then collect suspends for as long as the screen stays in composition and routes each
    // effect to the collector.
    LaunchedEffect(viewModel) {
        viewModel.onEvent(PlayerProfileUiEvent.Enter)
        viewModel.effects.collect(
            PlayerProfileEffectCollector(
                onBack, onRequestLogin, onOpenMatch, onOpenNews, onOpenVideoPlayer, onOpenPlayerProfile,
                onOpenRankHistory, onOpenPkStats, { id, name, avatar -> onOpenOpponentRankHistory(id, name, avatar.orEmpty()) },
                context, viewModel, subscribeHintState, followHintState,
            ),
        )
    }

    // Runs again whenever the pager's current page or the tab list changes, reporting the tab now
    // shown. getOrNull covers a page index that no longer exists after the list shrinks, for
    // example when Dynamics disappears.
    LaunchedEffect(pagerState.currentPage, visibleTabs) {
        val tab = visibleTabs.getOrNull(pagerState.currentPage) ?: return@LaunchedEffect
        viewModel.onEvent(PlayerProfileUiEvent.TabVisible(tab))
    }

    // Once the profile is loaded, point the guide at the anchor of the current step.
    LaunchedEffect(
        playerProfileGuide.stepIndex,
        playerProfileGuide.isCompleted(),
        tabsAnchorRect,
        rankHeroAnchorRect,
        pkButtonAnchorRect,
        state.profile,
    ) {
        // The guide waits until a profile exists, because the overlay below is composed only in
        // that case, and it stops for good once the session reports completion.
        if (state.profile == null || playerProfileGuide.isCompleted()) return@LaunchedEffect
        // Step 0 points at the tab strip, step 1 at the best-rank block, and any later index at
        // the PK chip. For example, stepIndex 2 picks pkButtonAnchorRect.
        val anchor = when (playerProfileGuide.stepIndex) {
            0 -> tabsAnchorRect
            1 -> rankHeroAnchorRect
            else -> pkButtonAnchorRect
        }
        // The anchor may still be null if its composable has not been placed yet. Because every
        // rect is a key of this effect, the call is repeated once the rect arrives.
        playerProfileGuide.tryShow(anchor)
    }

    // Header and tabs take their natural height, and the content below fills what remains through
    // weight(1f).
    Column(modifier = Modifier
        .fillMaxSize()
        .background(BilliardTheme.colors.surface)) {
        // Action callbacks only forward events to the view model. The two hole callbacks store the
        // measured rects that drive guide steps 1 and 2.
        PlayerProfileHeader(
            profile = state.profile,
            loading = state.profileLoading,
            followSubmitting = state.followSubmitting,
            onBack = { viewModel.onEvent(PlayerProfileUiEvent.BackClick) },
            onPk = { viewModel.onEvent(PlayerProfileUiEvent.PkClick) },
            onFollow = { viewModel.onEvent(PlayerProfileUiEvent.FollowClick) },
            onBestRankClick = { viewModel.onEvent(PlayerProfileUiEvent.BestRankClick) },
            onPkHole = { pkButtonAnchorRect = it },
            onRankHole = { rankHeroAnchorRect = it },
        )
        // A tab tap launches an animated scroll in the remembered scope. The tab colours follow
        // the pager's fractional position during that animation, so the tap itself changes no
        // state directly.
        PlayerProfileTabs(
            tabs = visibleTabs,
            pagerState = pagerState,
            onSelected = { index -> coroutineScope.launch { pagerState.animateScrollToPage(index) } },
            onTabsHole = { tabsAnchorRect = it },
        )
        // The branches are checked in order. When none match (no profile, not loading, no error),
        // nothing fills the remaining space.
        when {
            // The full-page spinner shows only while there is no profile yet. A reload with a
            // profile already present, such as initialProfile, keeps the pager visible.
            state.profileLoading && state.profile == null -> BilliardLoadingContent(modifier = Modifier.weight(1f))
            // An error replaces the page only when there is no profile to show. Retry sends
            // RetryPage.
            state.profile == null && state.profileError != null -> BilliardErrorContent(
                error = state.profileError,
                onRetry = { viewModel.onEvent(PlayerProfileUiEvent.RetryPage) },
                modifier = Modifier.weight(1f),
            )
            state.profile != null -> {
                // beyondViewportPageCount = 1 also composes the neighbouring page on each side.
                // Keying pages by tab rather than index keeps each page's remembered state with
                // its tab when Dynamics is added or removed. The confirmFirst passed here, { it()
                // }, runs the given action at once.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    beyondViewportPageCount = 1,
                    key = { visibleTabs[it] },
                ) { page ->
                    PlayerProfilePage(visibleTabs, playerId, viewModel, { it() }, stateHolder, this, page)
                }
            }
        }
    }

    // The overlay exists only once a profile is loaded, matching the condition in the effect that
    // shows the guide.
    if (state.profile != null) {
        val guideStep = playerProfileGuide.stepIndex
        // Step text is chosen by index, with any index of 2 or more using the third strings.
        // stepIndex is shown 1-based, so step 0 displays as 1 of 3. Only step 2 and later get the
        // "got it" label. The arrow aligns to the end on step 2, where the anchor is the PK chip
        // at the top end. Otherwise it is placed at the hole's centre x.
        FeatureGuideOverlay(
            visible = playerProfileGuide.visible,
            holeInRoot = playerProfileGuide.holeRect,
            step = FeatureGuideStepUi(
                title = stringResource(
                    when (guideStep) {
                        0 -> R.string.feature_guide_player_1_title
                        1 -> R.string.feature_guide_player_2_title
                        else -> R.string.feature_guide_player_3_title
                    },
                ),
                description = stringResource(
                    when (guideStep) {
                        0 -> R.string.feature_guide_player_1_desc
                        1 -> R.string.feature_guide_player_2_desc
                        else -> R.string.feature_guide_player_3_desc
                    },
                ),
                stepIndex = guideStep + 1,
                stepTotal = 3,
                primaryLabel = stringResource(
                    if (guideStep >= 2) CoreUiR.string.feature_guide_got_it else CoreUiR.string.feature_guide_next,
                ),
                secondaryLabel = stringResource(CoreUiR.string.feature_guide_skip),
            ),
            onPrimaryClick = { onFeatureGuidePrimary(playerProfileGuide, guideStep) },
            onSecondaryClick = { playerProfileGuide.onSkipOrClose() },
            arrowStyle = FeatureGuideArrowStyle(
                align = if (guideStep == 2) {
                    FeatureGuideArrowAlign.End
                } else {
                    FeatureGuideArrowAlign.Custom
                },
                edgeInset = 20.dp,
                customXInWindow = playerProfileGuide.holeRect?.center?.x,
            ),
        )
    }

    // Cancelling the follow hint reports it to the view model, which resets the hint and undoes the
    // follow; confirming only hides it.
    if (showFollowHintDialog) {
        BilliardConfirmDialog(
            title = stringResource(CoreUiR.string.common_player_follow_subscribe_title),
            message = stringResource(CoreUiR.string.common_player_follow_subscribe_message),
            confirmText = stringResource(CoreUiR.string.common_confirm),
            dismissText = stringResource(CoreUiR.string.common_cancel),
            dismissible = false,
            onDismiss = { onFollowHintCancelled(viewModel, followHintState) },
            onConfirm = { showFollowHintDialog = false },
        )
    }
    // Unlike the follow hint, both buttons here hide the dialog and report the choice to the view
    // model.
    if (showSubscribeHintDialog) {
        BilliardConfirmDialog(
            title = stringResource(CoreUiR.string.common_match_reservation_subscribe_title),
            message = stringResource(CoreUiR.string.common_match_reservation_subscribe_message),
            confirmText = stringResource(CoreUiR.string.common_confirm),
            dismissText = stringResource(CoreUiR.string.common_cancel),
            dismissible = false,
            onDismiss = { onSubscribeHintCancelled(viewModel, subscribeHintState) },
            onConfirm = { onSubscribeHintConfirmed(viewModel, subscribeHintState) },
        )
    }
}

/**
 * Reads the current value at each call site, so every field used in PlayerProfilePage comes from
 * the latest state snapshot.
 */
private fun uiStateOf(state: State<PlayerProfileUiState>): PlayerProfileUiState = state.value

// Content of one pager page, chosen by the tab at the given page index.
@Composable
private fun PlayerProfilePage(
    list: List<PlayerProfileTab>,
    playerId: String,
    model: PlayerProfileViewModel,
    confirmFirst: (() -> Unit) -> Unit,
    state: State<PlayerProfileUiState>,
    pagerScope: PagerScope,
    page: Int
) {
    // list[page] is safe because the pager only requests indices below pageCount, which is the
    // size of this same list.
    when (list[page]) {
        PlayerProfileTab.Info -> {
            // The Info page stays empty while the profile is null.
            uiStateOf(state).profile?.let {
                PlayerInfoContent(it, uiStateOf(state).honorItems)
            }
        }
        PlayerProfileTab.Data -> {
            // remember(model) gives the same lambda instance on every recomposition until the view
            // model changes, so children that take these callbacks as parameters see stable
            // arguments.
            val onTypeSelected = remember(model) {
                { type: PlayerGameType -> model.onEvent(PlayerProfileUiEvent.SelectGameType(type)) }
            }
            val onRetry = remember(model) {
                { model.onEvent(PlayerProfileUiEvent.RetryStats) }
            }
            PlayerStatsContent(
                loading = uiStateOf(state).statsLoading,
                loaded = uiStateOf(state).statsLoaded,
                error = uiStateOf(state).statsError,
                stats = uiStateOf(state).stats,
                selectedType = uiStateOf(state).selectedGameType,
                onTypeSelected = onTypeSelected,
                onRetry = onRetry
            )
        }
        PlayerProfileTab.Schedule -> {
            // Each schedule callback maps one-to-one onto a view model event and is remembered
            // against the model for the same stability reason as on the Data page.
            val onSearchQueryChange = remember(model) { { q: String -> model.onEvent(PlayerProfileUiEvent.ScheduleSearchQueryChanged(q)) } }
            val onPreviousYear = remember(model) { { model.onEvent(PlayerProfileUiEvent.PreviousYear) } }
            val onNextYear = remember(model) { { model.onEvent(PlayerProfileUiEvent.NextYear) } }
            val onToggleYearMenu = remember(model) { { model.onEvent(PlayerProfileUiEvent.ToggleYearMenu) } }
            val onDismissYearMenu = remember(model) { { model.onEvent(PlayerProfileUiEvent.DismissYearMenu) } }
            val onSelectYear = remember(model) { { idx: Int -> model.onEvent(PlayerProfileUiEvent.SelectYear(idx)) } }
            val onRefresh = remember(model) { { model.onEvent(PlayerProfileUiEvent.ScheduleRefresh) } }
            val onLoadMore = remember(model) { { model.onEvent(PlayerProfileUiEvent.ScheduleLoadMore) } }
            val onRetryInitial = remember(model) { { model.onEvent(PlayerProfileUiEvent.ScheduleRetryInitial) } }
            val onRetryLoadMore = remember(model) { { model.onEvent(PlayerProfileUiEvent.ScheduleRetryLoadMore) } }
            val onPlayerClick = remember(model) { { id: String -> model.onEvent(PlayerProfileUiEvent.PlayerClick(id)) } }
            val onMatchClick = remember(model) { { matchId: String -> model.onEvent(PlayerProfileUiEvent.ScheduleMatchClicked(matchId)) } }
            // Keyed on confirmFirst as well, so a different gate passed in rebuilds this callback.
            // Reservation clicks pass through confirmFirst before the event is sent.
            val onReservationClick = remember(model, confirmFirst) { { matchId: String -> confirmFirst { model.onEvent(PlayerProfileUiEvent.ScheduleReservationClicked(matchId)) } } }
            // Exposure callbacks carry the item id and a seconds count straight into the event.
            val onMatchExposed = remember(model) { { matchId: String, sec: Int -> model.onEvent(PlayerProfileUiEvent.ScheduleMatchExposed(matchId, sec)) } }
            // Arguments are positional, so their order must match PlayerScheduleContent's
            // parameters.
            PlayerScheduleContent(
                playerId,
                uiStateOf(state).selectedYear,
                uiStateOf(state).availableYears,
                uiStateOf(state).yearMenuExpanded,
                uiStateOf(state).schedulePage,
                uiStateOf(state).schedulePlayerName,
                onSearchQueryChange,
                onPreviousYear,
                onNextYear,
                onToggleYearMenu,
                onDismissYearMenu,
                onSelectYear,
                onRefresh,
                onLoadMore,
                onRetryInitial,
                onRetryLoadMore,
                onPlayerClick,
                onMatchClick,
                onReservationClick,
                onMatchExposed
            )
        }
        PlayerProfileTab.Dynamics -> {
            val onRefresh = remember(model) { { model.onEvent(PlayerProfileUiEvent.RefreshDynamics) } }
            val onRetryCurrentMatch = remember(model) { { model.onEvent(PlayerProfileUiEvent.RetryCurrentMatch) } }
            // CurrentMatchClick() uses the event's default argument, while onLiveClick below
            // passes true.
            val onMatchClick = remember(model) { { model.onEvent(PlayerProfileUiEvent.CurrentMatchClick()) } }
            // Same event as onMatchClick, with true in place of the default argument.
            val onLiveClick = remember(model) { { model.onEvent(PlayerProfileUiEvent.CurrentMatchClick(true)) } }
            val onLoadMore = remember(model) { { model.onEvent(PlayerProfileUiEvent.NewsLoadMore) } }
            val onRetryInitial = remember(model) { { model.onEvent(PlayerProfileUiEvent.NewsRetryInitial) } }
            val onRetryLoadMore = remember(model) { { model.onEvent(PlayerProfileUiEvent.NewsRetryLoadMore) } }
            val onPlayerClick = remember(model) { { id: String -> model.onEvent(PlayerProfileUiEvent.PlayerClick(id)) } }
            // Declared after onPlayerClick, but passed by name below, so the order makes no difference.
            val onNewsClick = remember(model) { { id: String, contentType: Int -> model.onEvent(PlayerProfileUiEvent.NewsClick(id, contentType)) } }
            val onNewsExposed = remember(model) { { id: String, sec: Int -> model.onEvent(PlayerProfileUiEvent.NewsExposed(id, sec)) } }
            val onCurrentMatchExposed = remember(model) { { sec: Int -> model.onEvent(PlayerProfileUiEvent.CurrentMatchExposed(sec)) } }
            // Every argument is passed by name here, unlike the positional call on the Schedule
            // page.
            PlayerDynamicsContent(
                currentPlayerId = playerId,
                currentMatch = uiStateOf(state).currentMatch,
                currentMatchLoading = uiStateOf(state).currentMatchLoading,
                currentMatchError = uiStateOf(state).currentMatchError,
                newsPage = uiStateOf(state).newsPage,
                onRefresh = onRefresh,
                onRetryCurrentMatch = onRetryCurrentMatch,
                onLoadMore = onLoadMore,
                onRetryInitial = onRetryInitial,
                onRetryLoadMore = onRetryLoadMore,
                onMatchClick = onMatchClick,
                onLiveClick = onLiveClick,
                onPlayerClick = onPlayerClick,
                onNewsClick = onNewsClick,
                onNewsExposed = onNewsExposed,
                onCurrentMatchExposed = onCurrentMatchExposed
            )
        }
    }
}

/**
 * Tells the session whether the press happens on the final step. currentStep 2 or more passes
 * true, and steps 0 and 1 pass false.
 */
private fun onFeatureGuidePrimary(session: FeatureGuideSession, currentStep: Int) {
    session.onPrimary(currentStep >= 2)
}

/**
 * Writing the MutableState recomposes the screen, which reads the same state through the delegated
 * dialog flags.
 */
private fun setFollowHintVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun setSubscribeHintVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

/**
 * Hides the dialog first, then reports the cancel to the view model.
 */
private fun onFollowHintCancelled(model: PlayerProfileViewModel, followHintVisible: MutableState<Boolean>) {
    setFollowHintVisible(followHintVisible, false)
    model.onEvent(PlayerProfileUiEvent.FollowHintCancelled)
}

/**
 * Confirming the subscribe hint hides it and sends SubscribeHintConfirmed.
 */
private fun onSubscribeHintConfirmed(model: PlayerProfileViewModel, subscribeHintVisible: MutableState<Boolean>) {
    setSubscribeHintVisible(subscribeHintVisible, false)
    model.onEvent(PlayerProfileUiEvent.SubscribeHintConfirmed)
}

/**
 * Cancelling hides the dialog and sends SubscribeHintCancelled, mirroring the confirm path.
 */
private fun onSubscribeHintCancelled(model: PlayerProfileViewModel, subscribeHintVisible: MutableState<Boolean>) {
    setSubscribeHintVisible(subscribeHintVisible, false)
    model.onEvent(PlayerProfileUiEvent.SubscribeHintCancelled)
}

// Header of the player profile: back control, follow and PK actions, avatar, name and flag,
// the grade badge, the best rank and the recent results.
@Composable
internal fun PlayerProfileHeader(
    profile: PlayerProfile?,
    loading: Boolean,
    followSubmitting: Boolean,
    onBack: () -> Unit,
    onPk: () -> Unit,
    onFollow: () -> Unit,
    onBestRankClick: () -> Unit,
    onPkHole: (Rect) -> Unit = {},
    onRankHole: (Rect) -> Unit = {},
) {
    // Density converts the dp trims of the rank guide hole into window pixels.
    val density = LocalDensity.current
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // How much the real status bar exceeds the design's status area. For example, a 32dp bar
    // against a 24dp area gives 8dp. A shorter bar clamps to 0, so content is never pulled up.
    // Every top offset and the header height add this value.
    val statusExtra = (statusBarTop - PlayerProfileLayout.DesignStatusArea).coerceAtLeast(0.dp)
    val rankUnavailable = stringResource(R.string.data_player_best_rank_placeholder)
    val stepUnit = stringResource(R.string.data_player_grade_unit)
    val stepLabel = stringResource(R.string.data_player_grade_label)
    val rankTypeFallback = stringResource(R.string.data_player_best_rank_label_placeholder)
    val recentEmpty = stringResource(R.string.data_player_recent_result_placeholder)
    val recentWin = stringResource(R.string.data_player_win_label)
    val recentLose = stringResource(R.string.data_player_loss_label)
    // A missing profile or a grade of 0 or less gives null, which hides the grade badge.
    val playerStep = profile?.playerStep?.takeIf { it > 0f }
    // A rank number of 0 or less counts as no rank, so rankText falls back to the placeholder
    // string.
    val bestRank = profile?.bestRank?.takeIf { it.rankNo > 0 }
    val rankText = bestRank?.rankNo?.toString() ?: rankUnavailable
    // Game type and event group are joined with no separator. When the event group is null or
    // blank, the fallback label is appended after the game type instead. With no best rank at all,
    // the result is the fallback label alone.
    val rankSource = buildString {
        bestRank?.gameType?.takeIf(String::isNotBlank)?.let { append(it) }
        bestRank?.eventGroupName?.takeIf(String::isNotBlank)?.let { append(it) }
            ?: append(rankTypeFallback)
    }
    // One Boolean per recent game, where true means a win.
    val recentResults = profile?.recentBattleResults.orEmpty()
    // The header height grows with statusExtra. Children are placed by absolute offsets or
    // alignment inside this Box, on top of the cropped background image.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(PlayerProfileLayout.HeaderHeight + statusExtra)
            .background(BilliardPalette.color09462F),
    ) {
        Image(
            painter = painterResource(R.drawable.player_profile_header_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // A 32dp-wide touch target with the icon aligned to its start, shifted down by statusExtra
        // like the rest of the header.
        Box(
            modifier = Modifier
                .offset(PlayerProfileLayout.BackStart, PlayerProfileLayout.BackTop + statusExtra)
                .size(32.dp, PlayerProfileLayout.BackTouchSize)
                .clickable(onClick = onBack, role = Role.Button),
            contentAlignment = Alignment.CenterStart,
        ) {
            BilliardBackIcon(Modifier.size(13.dp, 20.dp), tint = Color.White)
        }
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    top = PlayerProfileLayout.FollowTop + statusExtra,
                    end = PlayerProfileLayout.pageHorizontalPadding,
                ),
            horizontalArrangement = Arrangement.spacedBy(PlayerProfileLayout.ActionGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The PK chip shows even without a profile, and its window rect becomes the step-3
            // guide anchor.
            HeaderActionChip(
                text = stringResource(R.string.data_pk),
                filled = 0,
                enabled = true,
                onClick = onPk,
                modifier = Modifier.onGloballyPositioned { onPkHole(it.guideHoleInWindow()) },
            )
            if (profile != null) {
                val followText = if (profile.isFollowing) {
                    stringResource(R.string.data_followed)
                } else {
                    stringResource(R.string.data_follow)
                }
                // Disabled while a follow request is submitting, so repeated taps do not send more
                // FollowClick events. Following uses style 2 and the followed width, otherwise
                // style 1 and the follow width.
                HeaderActionChip(
                    text = followText,
                    filled = if (profile.isFollowing) 2 else 1,
                    enabled = !followSubmitting,
                    onClick = onFollow,
                    width = if (profile.isFollowing) {
                        PlayerProfileLayout.FollowedWidth
                    } else {
                        PlayerProfileLayout.FollowWidth
                    },
                )
            }
        }
        // The avatar circle's translucent background shows while the image loads or when there is
        // no image.
        Box(
            modifier = Modifier
                .offset(
                    x = PlayerProfileLayout.pageHorizontalPadding,
                    y = PlayerProfileLayout.AvatarTop + statusExtra,
                )
                .size(PlayerProfileLayout.AvatarSize)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .background(Color.White.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center,
        ) {
            if (profile != null) {
                AsyncImage(
                    model = profile.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // With a blank avatar URL, the first character of the name is drawn over the
                // circle. An empty name yields an empty string.
                if (profile.avatarUrl.isBlank()) {
                    Text(
                        profile.name.take(1),
                        color = Color.White,
                        style = BilliardTheme.typography.h1.asSingleLine().copy(fontWeight = FontWeight.Medium),
                    )
                }
            }
        }
        // With a profile, the name, English name and country rows are drawn. While loading without
        // one, a placeholder bar sits at the name position. Otherwise the area stays empty.
        if (profile != null) {
            Row(
                modifier = Modifier
                    .offset(x = PlayerProfileLayout.TextStart, y = PlayerProfileLayout.NameTop + statusExtra)
                    .width(PlayerProfileLayout.NameWidth),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = profile.name,
                    color = Color.White,
                    style = BilliardTheme.typography.subtitle500.asSingleLine(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The nickname and its 4dp gap are added only for a non-blank nickname, shown in
                // parentheses after the name.
                if (profile.nickName.isNotBlank()) {
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = "(${profile.nickName})",
                        color = Color.White,
                        style = BilliardTheme.typography.caption.asSingleLine(),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Text(
                profile.enName,
                modifier = Modifier
                    .offset(x = PlayerProfileLayout.TextStart, y = PlayerProfileLayout.EnglishNameTop + statusExtra)
                    .width(PlayerProfileLayout.NameWidth),
                color = Color.White.copy(alpha = 0.82f),
                style = BilliardTheme.typography.caption.asSingleLine(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                modifier = Modifier
                    .offset(x = PlayerProfileLayout.TextStart, y = PlayerProfileLayout.FlagTop + statusExtra)
                    .width(PlayerProfileLayout.NameWidth),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The flag image is skipped for a blank URL, leaving the country text at the row's
                // start.
                if (profile.flagUrl.isNotBlank()) {
                    AsyncImage(
                        model = profile.flagUrl,
                        contentDescription = null,
                        modifier = Modifier.size(PlayerProfileLayout.FlagWidth, PlayerProfileLayout.FlagHeight),
                        contentScale = ContentScale.Crop,
                    )
                }
                Text(
                    profile.country,
                    color = Color.White.copy(alpha = 0.82f),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        } else if (loading) {
            Box(
                modifier = Modifier
                    .offset(x = PlayerProfileLayout.TextStart, y = PlayerProfileLayout.NameTop + statusExtra)
                    .size(88.dp, 18.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusTiny))
                    .background(Color.White.copy(alpha = 0.18f)),
            )
        }
        // The grade badge is aligned to the top end and shown only for a positive grade.
        if (playerStep != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = PlayerProfileLayout.GradeTop + statusExtra,
                        end = PlayerProfileLayout.pageHorizontalPadding,
                    )
                    .size(PlayerProfileLayout.GradeWidth, PlayerProfileLayout.GradeHeight)
                    .clip(RoundedCornerShape(PlayerProfileLayout.GradeRadius))
                    .border(
                        width = 0.5.dp,
                        color = Color.White.copy(alpha = 0.2f),
                        shape = RoundedCornerShape(PlayerProfileLayout.GradeRadius),
                    ),
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_profile),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop,
                )
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Row(
                        modifier = Modifier,
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // "#.##" prints at most two decimals and drops trailing zeros: 5.0 becomes
                        // "5", 5.5 becomes "5.5" and 5.256 becomes "5.26". DecimalFormat uses the
                        // default locale's decimal separator. The line height is 32sp × 0.8 =
                        // 25.6sp.
                        Text(
                            text = DecimalFormat("#.##").format(playerStep),
                            color = Color.White,
                            style = BilliardTheme.typography.numberH1.asSingleLine()
                                .copy(fontSize = 32.sp, lineHeight = 32.sp * 0.8f),
                            maxLines = 1,
                        )
                        Text(
                            text = stepUnit,
                            color = Color.White,
                            style = BilliardTheme.typography.labelExtraSmall.asSingleLine(),
                            modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
                            maxLines = 1,
                        )
                    }
                    Text(
                        text = stepLabel,
                        color = Color.White,
                        style = BilliardTheme.typography.caption.asSingleLine(),
                        maxLines = 1,
                    )
                }
            }
        }
        // Bottom row: the rank column takes the leftover width, and the recent-results column is
        // sized to its intrinsic width and aligned to the bottom.
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(
                    start = PlayerProfileLayout.pageHorizontalPadding,
                    end = PlayerProfileLayout.pageHorizontalPadding,
                    bottom = PlayerProfileLayout.StatsBottom,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .onGloballyPositioned {
                        // Guide hole: trims 16dp off the right edge and extends 4dp below.
                        val rect = it.guideHoleInWindow()
                        // At density 3, 16dp is 48px, so a hole spanning 0..200px ends at 152px
                        // and its bottom grows by 12px. coerceAtLeast keeps right from going below
                        // left when the block is narrower than the trim.
                        onRankHole(
                            rect.copy(
                                right = (rect.right - with(density) { 16.dp.toPx() }).coerceAtLeast(rect.left),
                                bottom = rect.bottom + with(density) { 4.dp.toPx() },
                            )
                        )
                    }
                    .clickable(
                        role = Role.Button,
                        onClick = {
                            if (rankText != rankUnavailable) {
                                onBestRankClick()
                            }
                        },
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (rankText != "--") {
                Text(
                    text = when {
                        // The placeholder is shown as is. A single-digit rank gets a leading zero,
                        // so 7 becomes "07", while 12 stays "12".
                        rankText == rankUnavailable -> rankText
                        rankText.length == 1 -> "0$rankText"
                        else -> rankText
                    },
                    color = Color.White,
                    style = BilliardTheme.typography.numberH1
                        .copy(fontSize = 28.sp)
                        .asSingleLine(),
                    maxLines = 1,
                )
                // With no rank, the caption shows the rank history title instead of the rank
                // source.
                val rankSourceText = if (rankText == rankUnavailable) {
                    stringResource(R.string.data_player_rank_history_title)
                } else {
                    rankSource
                }
                BilliardMoreIcon(
                    text = rankSourceText,
                    textStyle = BilliardTheme.typography.caption.asSingleLine(),
                    textColor = Color.White.copy(alpha = 0.6f),
                    modifier = Modifier.padding(bottom = 1.dp),
                )
                }
            }
            Column(
                modifier = Modifier
                    .align(Alignment.Bottom)
                    .width(IntrinsicSize.Max),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.spacedBy(PlayerProfileLayout.RecentGap),
                    verticalAlignment = Alignment.Top,
                ) {
                    // There are always exactly five cells. Cell i shows recentResults[i], the
                    // empty placeholder fills missing entries, and anything past five is ignored.
                    // For example, [true, false] gives win, loss and three empty cells.
                    repeat(5) { index ->
                        val resultText = recentResults.getOrNull(index)?.let { isWin ->
                            if (isWin) recentWin else recentLose
                        } ?: recentEmpty
                        Box(
                            modifier = Modifier
                                .size(PlayerProfileLayout.RecentCellSize)
                                .clip(RoundedCornerShape(PlayerProfileLayout.RecentCellRadius))
                                .background(Color.White.copy(alpha = 0.15f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = resultText,
                                color = Color.White,
                                style = BilliardTheme.typography.h2.asSingleLine().copy(fontWeight = FontWeight.Medium),
                                modifier = Modifier.offset(y = (-1.5).dp),
                                maxLines = 1,
                            )
                        }
                    }
                }
                Text(
                    text = stringResource(R.string.data_player_recent_five),
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color.White.copy(alpha = 0.6f),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Rounded action chip whose look is chosen by filled. 0 is a translucent white fill, 1 is a
 * transparent fill with a 1dp white border, and any other value is a faint fill. Only value 2
 * switches the text to normal weight and grey. The default width is the PK width.
 */
@Composable
internal fun HeaderActionChip(
    text: String,
    filled: Int,
    enabled: Boolean,
    onClick: () -> Unit,
    width: Dp = PlayerProfileLayout.pkWidth,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(PlayerProfileLayout.followRadius)

    val bg = when (filled) {
        0 -> Color.White.copy(alpha = .30f)
        1 -> Color.Transparent
        else -> Color.White.copy(alpha = .08f)
    }

    val borderColor = when (filled) {
        1 -> Color.White
        else -> Color.Transparent
    }

    val borderWidth = if (filled == 1) 1.dp else 0.dp

    // The caller's modifier comes first, so callers such as the PK chip's position reporter see
    // the chip's final size. Clipping before clickable keeps the ripple inside the rounded shape.
    Box(
        modifier = modifier
            .width(width)
            .height(PlayerProfileLayout.followHeight)
            .clip(shape)
            .background(bg, shape)
            .border(borderWidth, borderColor, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = BilliardTheme.typography.body1.asSingleLine().copy(
                fontWeight = if (filled == 2) FontWeight.Normal else FontWeight.Bold
            ),
            color = if (filled == 2) BilliardPalette.grayCCC else Color.White,
            maxLines = 1
        )
    }
}

/**
 * Composable getter mapping each tab to its label. The when is exhaustive over the enum, so a new
 * tab value must be mapped here before it compiles.
 */
private val PlayerProfileTab.text: String
    @Composable get() = stringResource(
        when (this) {
            PlayerProfileTab.Dynamics -> R.string.data_tab_dynamics
            PlayerProfileTab.Schedule -> R.string.data_tab_competition_matches
            PlayerProfileTab.Data -> R.string.data_tab_data
            PlayerProfileTab.Info -> R.string.data_tab_info
        },
    )

@Composable
private fun playerProfileTabTextStyle(fontWeight: FontWeight): TextStyle =
    BilliardTheme.typography.subtitle700.asSingleLine().copy(fontWeight = fontWeight)

/**
 * Tab strip driven only by the pager state. Its text colours fade continuously with the swipe
 * position, and the whole strip's window rect becomes the step-1 guide anchor.
 */
@Composable
private fun PlayerProfileTabs(
    tabs: List<PlayerProfileTab>,
    pagerState: PagerState,
    onSelected: (Int) -> Unit,
    onTabsHole: (Rect) -> Unit = {}
) {
    val markColor = BilliardPalette.color12B978

    val selectedIndex = pagerState.currentPage
    // The pager position as a fraction. For example, page 1 swiped 30% toward page 2 gives 1.3.
    val continuousIndex = selectedIndex + pagerState.currentPageOffsetFraction
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface)
            .onGloballyPositioned { onTabsHole(it.guideHoleInWindow()) }
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(PlayerProfileLayout.mainTabHeight)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    tabs.forEachIndexed { index, tab ->
                        val distance = abs(continuousIndex - index)
                        // Tabs within one position of the current one get partial emphasis. At
                        // 1.3, tab 1 gets 0.7, tab 2 gets 0.3 and the rest 0.
                        val activeFraction = (1f - distance).coerceIn(0f, 1f)
                        // Blends from the inactive to the active colour by that fraction, so
                        // colours cross-fade during a swipe.
                        val textColor = lerp(
                            PlayerProfileLayout.mainTabInactiveColor,
                            PlayerProfileLayout.mainTabActiveColor,
                            activeFraction
                        )
                        // Equal weights split the width evenly. A tap sends the tab's index, which
                        // is also its pager page.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clickable {
                                    onSelected(index)
                                },
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = tab.text,
                                style = playerProfileTabTextStyle(fontWeight = FontWeight.Bold),
                                color = textColor,
                            )
                        }
                    }
                }
            }
        }
        // A hairline divider separates the tabs from the pager content.
        HorizontalDivider(
            thickness = PlayerProfileLayout.hairline,
            color = BilliardTheme.colors.divider
        )
    }
}

/**
 * Tab row with a sliding indicator under the tabs. As an extension on BoxWithConstraintsScope, it
 * reads maxWidth to size each tab and aligns the indicator to the bottom start of the enclosing
 * box.
 */
@Composable
private fun BoxWithConstraintsScope.PlayerProfileTabsContent(
    tabs: List<PlayerProfileTab>,
    indicatorFraction: Float,
    indicatorColor: Color,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit
) {
    // coerceAtLeast(1) avoids dividing by zero for an empty list. 360dp across 4 tabs gives 90dp
    // per tab.
    val tabWidth = maxWidth / tabs.size.coerceAtLeast(1)
    val indicatorWidth = PlayerProfileLayout.mainTabIndicatorWidth
    // Centers the indicator under the tab at the current (possibly fractional) position.
    val indicatorOffset = tabWidth * indicatorFraction + (tabWidth - indicatorWidth) / 2

    // Tabs split the row evenly, matching the tabWidth used for the indicator offset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(PlayerProfileLayout.mainTabHeight),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        tabs.forEachIndexed { index, tab ->
            val label = stringResource(
                when (tab) {
                    PlayerProfileTab.Dynamics -> R.string.data_tab_dynamics
                    PlayerProfileTab.Schedule -> R.string.data_tab_competition_matches
                    PlayerProfileTab.Data -> R.string.data_tab_data
                    PlayerProfileTab.Info -> R.string.data_tab_info
                }
            )
            // Selection comes from the integer index only, while the indicator uses the fractional
            // position. The selected label is bold and in the indicator colour, and the others are
            // black and normal weight.
            val selected = index == selectedIndex
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(PlayerProfileLayout.mainTabHeight)
                    .selectable(
                        selected = selected,
                        role = Role.Tab,
                        onClick = { onTabSelected(index) }
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = label,
                    color = if (selected) indicatorColor else Color.Black,
                    maxLines = 1,
                    style = BilliardTheme.typography.subtitle700.asSingleLine().copy(
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                    )
                )
            }
        }
    }

    // Drawn after the row so it sits on top at the bottom start. For example, with 90dp tabs, a
    // 20dp indicator and fraction 1.5, the offset is 135 + 35 = 170dp.
    Box(
        modifier = Modifier
            .align(Alignment.BottomStart)
            .offset(x = indicatorOffset)
            .size(
                width = indicatorWidth,
                height = PlayerProfileLayout.mainTabIndicatorHeight
            )
            .clip(RoundedCornerShape(PlayerProfileLayout.mainTabIndicatorHeight))
            .background(indicatorColor)
    )
}
