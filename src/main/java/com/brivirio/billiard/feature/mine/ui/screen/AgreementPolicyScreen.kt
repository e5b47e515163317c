/*
 * Shows agreement and policy documents as two segmented tabs above a horizontal pager that users
 * cannot swipe, where each page embeds a web browser for one document. The selected tab lives in
 * AgreementPolicyViewModel state. Tab taps send SelectTab events, and an effect scrolls the pager
 * to match state.selectedTab. A page composes its browser only once its tab is in
 * state.visitedTabs. Each tab owns a separately keyed WebBrowserViewModel, so top-bar back presses
 * go to the selected tab's browser. A NavigateBack effect from the screen view model calls onBack.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brivirio.billiard.core.common.WebUrls
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.screen.WebBrowserScreen
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.core.ui.vm.WebBrowserUiEvent
import com.brivirio.billiard.core.ui.vm.WebBrowserViewModel
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.api.AgreementPolicyTab
import com.brivirio.billiard.feature.mine.ui.vm.AgreementPolicyUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.AgreementPolicyUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.AgreementPolicyViewModel

/**
 * The factory receives initialTab only when the view model is first created in the current
 * ViewModelStoreOwner. If an instance already exists, it is reused and a different initialTab does
 * not reset it.
 */
@Composable
fun AgreementPolicyScreen(
    initialTab: AgreementPolicyTab,
    onBack: () -> Unit,
    viewModel: AgreementPolicyViewModel = viewModel(
        factory = AgreementPolicyViewModel.factory(initialTab),
    ),
) {
    val state by viewModel.state.collectAsState()
    val tabs = AgreementPolicyTab.entries
    val pageBackground = BilliardTheme.colors.minePageBackground
    // indexOf returns -1 for a missing element, and coerceAtLeast(0) turns that into page 0. The
    // page count comes from the lambda, so it always equals the number of enum entries.
    val pagerState = rememberPagerState(
        initialPage = tabs.indexOf(initialTab).coerceAtLeast(0),
    ) { tabs.size }
    // The two distinct keys give two separate WebBrowserViewModel instances in the same store.
    // Without keys, both calls would ask for the same class and get one shared instance, so the
    // tabs would share browser state.
    val userAgreementBrowserViewModel: WebBrowserViewModel = viewModel(
        key = "agreement_policy_browser_USER_AGREEMENT",
        factory = WebBrowserViewModel.factory,
    )
    val privacyPolicyBrowserViewModel: WebBrowserViewModel = viewModel(
        key = "agreement_policy_browser_PRIVACY_POLICY",
        factory = WebBrowserViewModel.factory,
    )

    // Keyed on the view model instance, so collection starts once and restarts only if a different
    // instance is passed. The when must list every effect type, so adding an effect type forces a
    // branch here.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            when (effect) {
                AgreementPolicyUiEffect.NavigateBack -> onBack()
            }
        }
    }

    // The pager has user scrolling disabled, so this effect is the only thing that moves it.
    // scrollToPage jumps without animation. The currentPage check skips a scroll when the pager is
    // already on the target, for example on first composition, where initialPage already matches.
    LaunchedEffect(state.selectedTab) {
        val targetPage = tabs.indexOf(state.selectedTab).coerceAtLeast(0)
        if (pagerState.currentPage != targetPage) {
            pagerState.scrollToPage(targetPage)
        }
    }

    // The top bar's back action sends OnBackPressed to the selected tab's browser view model
    // instead of calling onBack directly, so that browser decides what a back press means.
    Scaffold(
        topBar = {
            BilliardTopBar(
                title = stringResource(R.string.mine_agreement_title),
                onBack = {
                    browserViewModelFor(
                        userAgreementViewModel = userAgreementBrowserViewModel,
                        privacyPolicyViewModel = privacyPolicyBrowserViewModel,
                        tab = state.selectedTab,
                    ).onEvent(WebBrowserUiEvent.OnBackPressed)
                },
            )
        },
        containerColor = pageBackground,
        // Avoid inserting both Scaffold content padding and our navigationBarsPadding.
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .navigationBarsPadding()
                .background(pageBackground),
        ) {
            // Tapping a tab only sends an event; the highlighted segment changes once the view
            // model updates state.selectedTab.
            AgreementPolicyTabs(
                selectedTab = state.selectedTab,
                onTabSelected = { tab ->
                    viewModel.onEvent(AgreementPolicyUiEvent.SelectTab(tab))
                },
            )
            // beyondViewportPageCount = 1 keeps the neighbouring page composed. With two tabs,
            // both visited pages stay composed and keep their web content while the user switches.
            // Keys use the tab name, so each page's identity follows its tab.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                beyondViewportPageCount = 1,
                userScrollEnabled = false,
                key = { page -> tabs[page].name },
            ) { page ->
                val tab = tabs[page]
                // A tab that has not been visited renders an empty page, so its browser is not
                // composed until the user first selects it.
                if (tab !in state.visitedTabs) return@HorizontalPager
                // Both visited pages can be composed at once, so only the selected page enables
                // its back handler. This stops a hidden page's browser from handling system back.
                val isActivePage = tab == state.selectedTab
                val browserViewModel = browserViewModelFor(
                    userAgreementViewModel = userAgreementBrowserViewModel,
                    privacyPolicyViewModel = privacyPolicyBrowserViewModel,
                    tab = tab,
                )
                AgreementPolicyWebPage(
                    tab = tab,
                    backHandlerEnabled = isActivePage,
                    browserViewModel = browserViewModel,
                    onBack = {
                        viewModel.onEvent(AgreementPolicyUiEvent.BackClicked)
                    },
                )
            }
        }
    }
}

/**
 * The when must cover every tab, so adding an AgreementPolicyTab value breaks compilation here
 * until it is mapped to a browser view model.
 */
private fun browserViewModelFor(
    userAgreementViewModel: WebBrowserViewModel,
    privacyPolicyViewModel: WebBrowserViewModel,
    tab: AgreementPolicyTab,
): WebBrowserViewModel = when (tab) {
    AgreementPolicyTab.USER_AGREEMENT -> userAgreementViewModel
    AgreementPolicyTab.PRIVACY_POLICY -> privacyPolicyViewModel
}

/**
 * Draws a segmented control: a gray rounded track, inset by segmentedTabInset, holding equal-width
 * segments. The selected segment gets the surface colour and bold text. selectableGroup and
 * Role.Tab expose the segments to accessibility services as a tab group.
 */
@Composable
private fun AgreementPolicyTabs(
    selectedTab: AgreementPolicyTab,
    onTabSelected: (AgreementPolicyTab) -> Unit,
) {
    // Segments appear in this list's order, which is independent of AgreementPolicyTab.entries
    // order used by the pager.
    val tabItems = listOf(
        AgreementPolicyTab.USER_AGREEMENT to stringResource(R.string.mine_agreement_tab_user),
        AgreementPolicyTab.PRIVACY_POLICY to stringResource(R.string.mine_agreement_tab_privacy),
    )
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
    val labelStyle = BilliardTheme.typography.subtitle500.asSingleLine()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = BilliardTheme.dimens.spacingLarge,
                vertical = BilliardTheme.dimens.spacingLarge,
            )
            .height(height = AgreementPolicyLayout.segmentedTabHeight)
            .clip(shape)
            .background(BilliardPalette.gray300)
            .padding(AgreementPolicyLayout.segmentedTabInset)
            .selectableGroup(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tabItems.forEach { (item, label) ->
            val selected = item == selectedTab
            // Keyed on the tab's ordinal, so each segment keeps its own interaction source across
            // recompositions.
            val interactionSource = remember(item.ordinal) { MutableInteractionSource() }
            val segmentBackground = if (selected) {
                BilliardTheme.colors.surface
            } else {
                Color.Transparent
            }
            // Clipping to the same shape as the track makes the selected segment's background
            // follow the rounded corners inside the inset.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(shape)
                    .background(segmentBackground)
                    .selectable(
                        selected = selected,
                        onClick = { onTabSelected(item) },
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.Tab,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    color = if (selected) {
                        BilliardTheme.colors.monthTextColor
                    } else {
                        BilliardPalette.gray666
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = labelStyle.copy(
                        fontWeight = if (selected) {
                            FontWeight.Bold
                        } else {
                            FontWeight.Normal
                        },
                    ),
                )
            }
        }
    }
}

/**
 * Picks the fixed document URL for the tab and hides WebBrowserScreen's own top bar, because
 * AgreementPolicyScreen already shows one.
 */
@Composable
private fun AgreementPolicyWebPage(
    tab: AgreementPolicyTab,
    backHandlerEnabled: Boolean,
    browserViewModel: WebBrowserViewModel,
    onBack: () -> Unit,
) {
    val url = when (tab) {
        AgreementPolicyTab.USER_AGREEMENT -> WebUrls.USER_AGREEMENT
        AgreementPolicyTab.PRIVACY_POLICY -> WebUrls.PRIVACY_POLICY
    }
    WebBrowserScreen(
        url = url,
        onBack = onBack,
        backHandlerEnabled = backHandlerEnabled,
        showTopBar = false,
        viewModel = browserViewModel,
    )
}
