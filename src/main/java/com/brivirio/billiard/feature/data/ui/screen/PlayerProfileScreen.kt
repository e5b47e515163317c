package com.brivirio.billiard.feature.data.ui.screen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.PlayerProfile
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideArrowAlign
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideArrowStyle
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideKey
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideOverlay
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideStepUi
import com.brivirio.billiard.core.ui.featureguide.rememberFeatureGuideSession
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileTab
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileUiEffect
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileViewModel
import kotlinx.coroutines.launch

@Composable
fun PlayerProfileScreen(
    playerId: String,
    repository: DataRepository,
    initialProfile: PlayerProfile? = null,
    onBack: () -> Unit,
    onOpenMatch: (String, Boolean, Boolean) -> Unit,
    onOpenNews: (String) -> Unit,
    onOpenVideoPlayer: (String, String) -> Unit = { _, _ -> },
    onOpenPlayer: (String) -> Unit = {},
    onOpenOfficialRanking: () -> Unit = {},
    onOpenPk: (String, String) -> Unit = { _, _ -> },
    onOpenPlayerRankHistory: (String, String, String) -> Unit = { _, _, _ -> },
    onRequireLogin: (() -> Unit) -> Unit,
) {
    // The factory is used only when no instance exists yet for the current ViewModelStoreOwner. On
    // later compositions the existing view model is returned.
    val viewModel = viewModel<PlayerProfileViewModel>(
        factory = PlayerProfileViewModel.factory(repository, playerId, initialProfile),
    )
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // Dialog flags are saveable so an open hint survives configuration changes. The anchor rects
    // use plain remember because layout reports them again.
    var showFollowHintDialog by rememberSaveable { mutableStateOf(false) }
    var showSubscribeHintDialog by rememberSaveable { mutableStateOf(false) }

    val playerProfileGuide = rememberFeatureGuideSession(
        featureKey = FeatureGuideKey.PlayerProfile,
        totalSteps = 3,
    )
    var tabsAnchorRect by remember { mutableStateOf<Rect?>(null) }
    var rankHeroAnchorRect by remember { mutableStateOf<Rect?>(null) }
    var pkButtonAnchorRect by remember { mutableStateOf<Rect?>(null) }

    // Recomputed only when showDynamicsTab flips. The pager's page count lambda reads this list,
    // so removing Dynamics also drops one page.
    val visibleTabs = remember(state.showDynamicsTab) {
        if (state.showDynamicsTab) PlayerProfileTab.entries.toList() else PlayerProfileTab.entries.filter { it != PlayerProfileTab.Dynamics }
    }
    val pagerState = rememberPagerState(pageCount = { visibleTabs.size })
    val coroutineScope = rememberCoroutineScope()

    // Keyed on the view model, so Enter is sent once per instance and effects are collected for as
    // long as this screen stays composed.
    LaunchedEffect(viewModel) {
        viewModel.onEvent(PlayerProfileUiEvent.Enter)
        viewModel.effects.collect { effect ->
            when (effect) {
                PlayerProfileUiEffect.Back -> onBack()
                // The lambda runs only after a successful login, so the view model can resume the
                // action that needed it.
                PlayerProfileUiEffect.RequireLogin -> onRequireLogin {
                    viewModel.onEvent(PlayerProfileUiEvent.AfterLoginSuccess)
                }
                is PlayerProfileUiEffect.OpenMatch -> onOpenMatch(effect.matchId, effect.isScheduled, effect.followed)
                is PlayerProfileUiEffect.OpenNews -> onOpenNews(effect.postId)
                is PlayerProfileUiEffect.OpenVideoPlayer -> onOpenVideoPlayer(effect.matchName, effect.videoUrl)
                is PlayerProfileUiEffect.OpenPlayer -> onOpenPlayer(effect.playerId)
                PlayerProfileUiEffect.OpenOfficialRanking -> onOpenOfficialRanking()
                is PlayerProfileUiEffect.OpenPk -> onOpenPk(effect.leftPlayerId, effect.rightPlayerId)
                is PlayerProfileUiEffect.OpenPlayerRankHistory -> onOpenPlayerRankHistory(effect.playerId, effect.points, effect.rankDelta)
                is PlayerProfileUiEffect.ShowError -> Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                PlayerProfileUiEffect.ShowFollowSubscribeHint -> showFollowHintDialog = true
                PlayerProfileUiEffect.ShowMatchSubscribeHint -> showSubscribeHintDialog = true
            }
        }
    }

    // Runs whenever the page or the tab list changes. getOrNull covers a current page that is past
    // the end after the Dynamics tab is removed and the list shrinks.
    LaunchedEffect(pagerState.currentPage, visibleTabs) {
        val tab = visibleTabs.getOrNull(pagerState.currentPage) ?: return@LaunchedEffect
        viewModel.onEvent(PlayerProfileUiEvent.TabVisible(tab))
    }

    // Once the profile is loaded, point the guide at the anchor of the current step.
    LaunchedEffect(
        playerProfileGuide.stepIndex,
        playerProfileGuide.isCompleted,
        tabsAnchorRect,
        rankHeroAnchorRect,
        pkButtonAnchorRect,
        state.profile,
    ) {
        // The guide waits for a loaded profile. The anchor rects are keys, so a step whose rect is
        // still null is retried once layout reports it.
        if (state.profile == null || playerProfileGuide.isCompleted) return@LaunchedEffect
        // Step order is fixed: 0 is the tabs, 1 is the rank hero, and 2 or above is the PK button.
        // The title, description, arrow and card offset below branch on the same indices and must
        // stay in step with this mapping.
        val anchor = when (playerProfileGuide.stepIndex) {
            0 -> tabsAnchorRect
            1 -> rankHeroAnchorRect
            else -> pkButtonAnchorRect
        }
        playerProfileGuide.tryShow(anchor)
    }

    Column(modifier = Modifier
        .fillMaxSize()
        .background(BilliardTheme.colors.surface)) {
        PlayerProfileHeader(
            profile = state.profile,
            isPageLoading = state.profileLoading,
            followSubmitting = state.followSubmitting,
            onBack = { viewModel.onEvent(PlayerProfileUiEvent.BackClick) },
            onPkClick = { viewModel.onEvent(PlayerProfileUiEvent.PkClick) },
            onFollowClick = { viewModel.onEvent(PlayerProfileUiEvent.FollowClick) },
            onBestRankClick = { viewModel.onEvent(PlayerProfileUiEvent.BestRankClick) },
            onPkBoundsChanged = { pkButtonAnchorRect = it },
            onRankBoundsChanged = { rankHeroAnchorRect = it },
        )
        PlayerProfileTabs(
            visibleTabs = visibleTabs,
            pagerState = pagerState,
            onTabClick = { index -> coroutineScope.launch { pagerState.animateScrollToPage(index) } },
            onTabBoundsChanged = { tabsAnchorRect = it },
        )
        when {
            // The spinner and error page show only while no profile exists. A reload or failure
            // with a profile already loaded keeps the pager on screen.
            state.profileLoading && state.profile == null -> BilliardLoadingContent(modifier = Modifier.weight(1f))
            state.profile == null && state.profileError != null -> BilliardErrorContent(
                appError = state.profileError!!,
                onRetry = { viewModel.onEvent(PlayerProfileUiEvent.RetryPage) },
                modifier = Modifier.weight(1f),
            )
            state.profile != null -> {
                // Pages are keyed by tab rather than index, so a page keeps its state when
                // Dynamics is removed and the positions shift. One neighbouring page on each side
                // stays composed.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    beyondViewportPageCount = 1,
                    key = { visibleTabs[it] },
                ) { page ->
                    when (visibleTabs[page]) {
                        else -> Unit
                    }
                }
            }
        }
    }

    // Uses the same profile guard as the guide effect, so the overlay never shows over the loading
    // or error content.
    if (state.profile != null) {
        val guideStep = playerProfileGuide.stepIndex
        FeatureGuideOverlay(
            visible = playerProfileGuide.visible,
            holeRect = playerProfileGuide.holeRect,
            stepInfo = FeatureGuideStepUi(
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
                step = guideStep + 1,
                totalSteps = 3,
                nextLabel = stringResource(
                    if (guideStep >= 2) CoreUiR.string.feature_guide_got_it else CoreUiR.string.feature_guide_next,
                ),
                skipLabel = stringResource(CoreUiR.string.feature_guide_skip),
            ),
            onNext = { playerProfileGuide.onNext(guideStep) },
            onSkip = { playerProfileGuide.onSkipOrClose() },
            cardOffsetY = if (guideStep == 0) 0.dp else 250.dp,
            arrowStyle = FeatureGuideArrowStyle(
                align = if (guideStep == 2) {
                    // The PK step aligns the arrow to the end with 20.dp padding.
                    FeatureGuideArrowAlign.End
                } else {
                    // The other steps place the arrow at the hole's horizontal centre. That value
                    // is null until the hole rect exists.
                    FeatureGuideArrowAlign.Custom
                },
                endPadding = 20.dp,
                centerX = playerProfileGuide.holeRect?.center?.x,
            ),
        )
    }

    // Cancelling this dialog only hides it, with no event. The match dialog below reports its
    // dismissal to the view model.
    if (showFollowHintDialog) {
        BilliardConfirmDialog(
            title = stringResource(CoreUiR.string.common_player_follow_subscribe_title),
            message = stringResource(CoreUiR.string.common_player_follow_subscribe_message),
            confirmText = stringResource(CoreUiR.string.common_confirm),
            dismissText = stringResource(CoreUiR.string.common_cancel),
            dismissible = false,
            onDismiss = { showFollowHintDialog = false },
            onConfirm = {
                showFollowHintDialog = false
                viewModel.onEvent(PlayerProfileUiEvent.FollowSubscribeConfirm)
            },
        )
    }
    // Neither dialog can be dismissed from outside, so the flag is cleared only through confirm or
    // cancel.
    if (showSubscribeHintDialog) {
        BilliardConfirmDialog(
            title = stringResource(CoreUiR.string.common_match_reservation_subscribe_title),
            message = stringResource(CoreUiR.string.common_match_reservation_subscribe_message),
            confirmText = stringResource(CoreUiR.string.common_confirm),
            dismissText = stringResource(CoreUiR.string.common_cancel),
            dismissible = false,
            onDismiss = {
                showSubscribeHintDialog = false
                viewModel.onEvent(PlayerProfileUiEvent.MatchSubscribeDismiss)
            },
            onConfirm = {
                showSubscribeHintDialog = false
                viewModel.onEvent(PlayerProfileUiEvent.MatchSubscribeConfirm)
            },
        )
    }
}
