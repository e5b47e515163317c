/*
 * Picks the app's root screen from two pieces of state: the stored privacy-consent decision and
 * the client-config UI state. Until consent is decided it shows a splash with a consent dialog; it
 * then shows a config gate until config is Ready, then onboarding, and finally the tabbed home.
 * The home keeps per-tab refresh counters that screens read as refresh keys. Every bottom-tab
 * click goes through one helper that logs analytics, applies the consent gate to gated tabs,
 * navigates and may bump a counter. Tab changes and back presses leave as MainBackUiEvents, and
 * incoming MainBackUiEffects are collected to switch tabs or exit.
 */
package com.brivirio.billiard

import android.app.Activity
import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.brivirio.billiard.core.analytics.AnalyticsEventName
import com.brivirio.billiard.core.analytics.AnalyticsEvents
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.repository.WeakUpdateConfig
import com.brivirio.billiard.core.navigation.LoginGate
import com.brivirio.billiard.core.navigation.PageOpenRequest
import com.brivirio.billiard.core.navigation.PrivacyConsentGate
import com.brivirio.billiard.core.ui.analytics.AnalyticsPageEffect
import com.brivirio.billiard.core.ui.analytics.LocalAnalyticsTracker
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.ui.screen.dataScreen
import com.brivirio.billiard.feature.data.ui.screen.TournamentDataRoute
import com.brivirio.billiard.feature.data.ui.screen.TournamentDataScreen
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.feature.match.api.MatchDetailArgs
import com.brivirio.billiard.feature.match.ui.screen.MatchScreen
import com.brivirio.billiard.feature.mine.api.AgreementPolicyOpenArgs
import com.brivirio.billiard.feature.mine.api.AgreementPolicyTab
import com.brivirio.billiard.feature.mine.api.MineOpenArgs
import com.brivirio.billiard.feature.mine.ui.screen.mineScreen
import com.brivirio.billiard.feature.news.api.NewsDetailArgs
import com.brivirio.billiard.feature.news.ui.activity.VideoPlayerActivity
import com.brivirio.billiard.feature.news.ui.screen.newsScreen
import com.brivirio.billiard.feature.news.ui.vm.VideoListHolder
import com.brivirio.billiard.navigation.ApiEntries
import com.brivirio.billiard.ui.screen.ClientConfigGateScreen
import com.brivirio.billiard.ui.screen.LaunchSplashScreen
import com.brivirio.billiard.ui.screen.OnboardingScreen
import com.brivirio.billiard.ui.vm.ClientConfigUiEvent
import com.brivirio.billiard.ui.vm.ClientConfigUiState
import com.brivirio.billiard.ui.vm.MainBackUiEffect
import com.brivirio.billiard.ui.vm.MainBackUiEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first

/**
 * Tabs whose reselection refreshes content. Mine is absent, so tapping an already selected Mine
 * tab never bumps a counter.
 */
private val REFRESH_ON_RECLICK_DESTINATIONS: Set<MainTabDestination> = setOf(
    MainTabDestination.News,
    MainTabDestination.Match,
    MainTabDestination.Data,
)

/**
 * Returns true only when the tab is already selected and is in the refresh set. For example,
 * (Match, true) gives true, (Mine, true) gives false and (News, false) gives false. The caller
 * passes isSelected as exact equality with the tab's root route. So Data counts as not selected
 * while its tournament sub-route is showing, and tapping it then just returns to the root without
 * a refresh.
 */
fun shouldRefreshOnTabReclick(
    destination: MainTabDestination,
    isSelected: Boolean,
): Boolean {
    return isSelected && destination in REFRESH_ON_RECLICK_DESTINATIONS
}

/**
 * App 壳层根组件：根据客户端配置状态决定显示启动配置闸门、引导页或主导航。
 */
@Composable
fun BilliardApp(
    initialTabDestination: MainTabDestination = MainTabDestination.News,
    tabNavigationRequest: MainTabNavigationRequest = MainTabNavigationRequest(
        id = 0L,
        destination = initialTabDestination,
    ),
    clientConfigState: ClientConfigUiState,
    onClientConfigEvent: (ClientConfigUiEvent) -> Unit,
    deferReadyContent: Boolean = false,
    onOpenPage: (PageOpenRequest) -> Unit = {},
    onPrivacyAccepted: () -> Unit = {},
    onPrivacyBrowseOnly: () -> Unit = {},
    onExitApp: () -> Unit = {},
    mainBackEffects: Flow<MainBackUiEffect> = emptyFlow(),
    onMainBackEvent: (MainBackUiEvent) -> Unit = {},
    onColdExitApp: () -> Unit = {},
) {
    // The store may be null. In that case the decision reads as Unknown, the consent dialog stays
    // up, and the markAccepted and markBrowseOnly calls are skipped by the safe call.
    val privacyConsentStore = RepositoryProvider.privacyConsentStore
    // Keyed on the store instance, so a different store re-reads its decision. This state selects
    // the branch of the when below.
    var privacyConsentDecision by remember(privacyConsentStore) {
        mutableStateOf(
            privacyConsentStore?.decision() ?: PrivacyConsentDecision.Unknown,
        )
    }
    // Re-reads the stored decision on every resume, so a change written to the store while this
    // screen was paused is picked up. onPrivacyAccepted fires only on a transition into Accepted.
    // Resuming while already Accepted does not call it again.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        val latestDecision = privacyConsentStore?.decision() ?: PrivacyConsentDecision.Unknown
        // Computed before the assignment below, so it compares the fresh value against the
        // previous one.
        val becameAccepted = latestDecision == PrivacyConsentDecision.Accepted &&
            privacyConsentDecision != PrivacyConsentDecision.Accepted
        privacyConsentDecision = latestDecision
        if (becameAccepted) {
            onPrivacyAccepted()
        }
    }

    // Config loading waits until consent is decided either way. The effect restarts whenever the
    // decision changes, so moving from BrowseOnly to Accepted sends LoadRequested a second time.
    LaunchedEffect(privacyConsentDecision) {
        if (privacyConsentDecision != PrivacyConsentDecision.Unknown) {
            onClientConfigEvent(ClientConfigUiEvent.LoadRequested)
        }
    }

    when {
        // An Unknown decision wins over every config state. The splash stays underneath and the
        // consent dialog is drawn on top of it.
        privacyConsentDecision == PrivacyConsentDecision.Unknown -> {
            Box(modifier = Modifier.fillMaxSize()) {
                LaunchSplashScreen()
                // Read during composition so the click lambdas below, which cannot read
                // composition locals, can open the agreement pages.
                val context = LocalContext.current
                // Accept and browse-only follow the same order: persist the choice, set local
                // state so the when switches branch at once, then notify the caller. The two
                // agreement links open the policy page with the matching tab and leave the dialog
                // in place.
                PrivacyConsentDialog(
                    onAccept = {
                        privacyConsentStore?.markAccepted()
                        privacyConsentDecision = PrivacyConsentDecision.Accepted
                        onPrivacyAccepted()
                    },
                    onBrowseOnly = {
                        privacyConsentStore?.markBrowseOnly()
                        privacyConsentDecision = PrivacyConsentDecision.BrowseOnly
                        onPrivacyBrowseOnly()
                    },
                    onOpenUserAgreement = {
                        ApiEntries.mine.openAgreementPolicy(
                            context,
                            AgreementPolicyOpenArgs(AgreementPolicyTab.USER_AGREEMENT),
                        )
                    },
                    onOpenPrivacyPolicy = {
                        ApiEntries.mine.openAgreementPolicy(
                            context,
                            AgreementPolicyOpenArgs(AgreementPolicyTab.PRIVACY_POLICY),
                        )
                    },
                )
            }
        }
        // Every config state other than Ready goes to the gate, and its buttons are turned into
        // config events. The later branches use clientConfigState as Ready because this branch has
        // already taken every other state.
        clientConfigState !is ClientConfigUiState.Ready -> ClientConfigGateScreen(
            state = clientConfigState,
            onRetry = { onClientConfigEvent(ClientConfigUiEvent.RetryClicked) },
            onExitApp = onExitApp,
            onForceUpdate = { onClientConfigEvent(ClientConfigUiEvent.ForceUpdateClicked) },
        )
        // Even with a Ready config, the caller can keep the splash up by passing
        // deferReadyContent.
        deferReadyContent -> {
            LaunchSplashScreen()
        }
        // Onboarding comes before the home. Completion is only reported as an event, so the caller
        // must change the state for the home to appear.
        clientConfigState.showOnboarding -> OnboardingScreen(
            remoteImageUrls = clientConfigState.snapshot.onboardingImageUrls,
            onCompleted = {
                onClientConfigEvent(ClientConfigUiEvent.OnboardingCompleted)
            },
        )
        else -> Box(modifier = Modifier.fillMaxSize()) {
            // A null weakUpdate means there is no version to advertise. The About badge and the
            // update dialog are then both off.
            val weakUpdate = clientConfigState.weakUpdate
            val aboutUpdateVersion = weakUpdate?.version
            val weakUpdatePromptStore = RepositoryProvider.weakUpdatePromptStore
            // Tracks whether the About badge has been seen for this version. It is keyed on the
            // version, so a new version starts over. It starts true only when a version exists and
            // the store explicitly says not to show the badge. With a null store it starts false,
            // so the badge shows.
            var hasViewedAboutUpdateBadge by remember(aboutUpdateVersion) {
                mutableStateOf(
                    aboutUpdateVersion != null &&
                        weakUpdatePromptStore?.shouldShowAboutEntryBadge(aboutUpdateVersion) == false,
                )
            }
            // The badge shows only when a version exists and this composition has not marked it
            // viewed.
            BilliardHomeContent(
                initialTabDestination = initialTabDestination,
                tabNavigationRequest = tabNavigationRequest,
                privacyConsentDecision = privacyConsentDecision,
                showAboutUpdateBadge = aboutUpdateVersion != null && !hasViewedAboutUpdateBadge,
                onAboutEntryClick = {
                    if (aboutUpdateVersion != null) {
                        // Persists the view first, then hides the badge locally so it disappears
                        // without re-reading the store.
                        weakUpdatePromptStore?.markAboutEntryBadgeViewed(aboutUpdateVersion)
                        hasViewedAboutUpdateBadge = true
                    }
                },
                onOpenPage = onOpenPage,
                mainBackEffects = mainBackEffects,
                onMainBackEvent = onMainBackEvent,
                onColdExitApp = onColdExitApp,
            )
            // Drawn after the home inside the Box so it sits on top of it. It needs both the
            // config flag and a non-null update.
            if (clientConfigState.showWeakUpdateDialog && weakUpdate != null) {
                HomeWeakUpdateDialog(
                    weakUpdate = weakUpdate,
                    onConfirm = {
                        onClientConfigEvent(ClientConfigUiEvent.ConfirmWeakUpdate)
                    },
                    onDismiss = {
                        onClientConfigEvent(ClientConfigUiEvent.DismissWeakUpdate)
                    },
                )
            }
        }
    }
}

/**
 * Hosts the bottom bar and a NavHost with the news, match, data, mine and tournament-data routes.
 * Refresh counters are saved with rememberSaveable and handed to the screens as keys. The current
 * destination's hierarchy decides both tab highlighting and analytics page names. The same
 * navigation helper serves bar clicks, external tab requests and the news screen's match shortcut.
 */
@Composable
private fun BilliardHomeContent(
    initialTabDestination: MainTabDestination,
    tabNavigationRequest: MainTabNavigationRequest,
    privacyConsentDecision: PrivacyConsentDecision,
    showAboutUpdateBadge: Boolean,
    onAboutEntryClick: () -> Unit,
    onOpenPage: (PageOpenRequest) -> Unit,
    mainBackEffects: Flow<MainBackUiEffect>,
    onMainBackEvent: (MainBackUiEvent) -> Unit,
    onColdExitApp: () -> Unit,
) {
    // Owned by this composable, so the back stack lives only as long as the home content stays
    // composed.
    val navController = rememberNavController()
    val context = LocalContext.current

    // matchKey is bumped by reselecting the Match tab and matchEntryKey by the news screen's match
    // shortcut. MatchScreen receives their sum as refreshToTodayRequestId, so either bump yields a
    // new id. For example, with matchKey 2 and matchEntryKey 1 the id is 3, and one more reselect
    // makes it 4.
    var matchKey   by rememberSaveable { mutableLongStateOf(0L) }
    var matchEntryKey by rememberSaveable { mutableLongStateOf(0L) }
    // Passed to the news screen as refreshKey. It is bumped by reselecting News and by an OK
    // result from the video player.
    var newsKey    by rememberSaveable { mutableLongStateOf(0L) }

    // The launcher is registered during composition. Only RESULT_OK bumps newsKey and so reloads
    // the news list; a cancelled or failed player run leaves the list as it was.
    val videoPlayerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            newsKey++
        }
    }
    // Bumped only by reselecting the Data tab, and passed to the data screen as refreshRequestId.
    var dataKey by rememberSaveable { mutableLongStateOf(0L) }

    // Observed as state so that everything derived from the destination recomposes after each
    // navigation.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    val analyticsTracker = LocalAnalyticsTracker.current
    // Maps the current route to an analytics page name. Any unmapped route, or no destination yet,
    // gives null.
    val currentPageKey = when (currentDestination?.route) {
        "news" -> "news_home"
        "match" -> "match_home"
        "data" -> "data_home"
        "mine" -> "mine_home"
        TournamentDataRoute.route -> "tournament_data"
        else -> null
    }
    // Receives null for unmapped routes.
    AnalyticsPageEffect(pageName = currentPageKey)

    // Rebuilt on every composition. List order is both the order in the bar and the priority for
    // currentTab, where the first owning tab wins. News is the only tab reachable without privacy
    // consent. Match swaps to its selected label while selected. Data also owns the tournament
    // route, so it stays highlighted while tournament data is open.
    val tabs = listOf(
        BottomTab(
            destination = MainTabDestination.News,
            route = "news",
            labelRes = R.string.tab_news,
            selectedIcon = R.mipmap.ic_tab_home_selected,
            unselectedIcon = R.mipmap.ic_tab_home_unselected,
            requiresPrivacyConsent = false,
        ),
        BottomTab(
            destination = MainTabDestination.Match,
            route = "match",
            labelRes = R.string.tab_match,
            selectedIcon = R.mipmap.ic_tab_match_selected,
            unselectedIcon = R.mipmap.ic_tab_match_unselected,
            requiresPrivacyConsent = true,
            selectedLabelRes = R.string.tab_news_selected,
        ),
        BottomTab(
            destination = MainTabDestination.Data,
            route = "data",
            labelRes = R.string.tab_data,
            selectedIcon = R.mipmap.ic_tab_data_selected,
            unselectedIcon = R.mipmap.ic_tab_data_unselected,
            requiresPrivacyConsent = true,
            ownedRoutes = setOf(
                "data",
                TournamentDataRoute.route,
            ),
        ),
        BottomTab(
            destination = MainTabDestination.Mine,
            route = ApiEntries.mine.openRoot(MineOpenArgs),
            labelRes = R.string.tab_mine,
            selectedIcon = R.mipmap.ic_tab_mine_selected,
            unselectedIcon = R.mipmap.ic_tab_mine_unselected,
            requiresPrivacyConsent = true,
        ),
    )
    // The first tab that owns any route in the current destination's hierarchy. It is null when
    // nothing matches, for example before the NavHost has a destination.
    val currentTab = tabs.firstOrNull { tab ->
        currentDestination?.hierarchy?.any { tab.owns(it.route) } == true
    }
    val selectedDestination = currentTab?.destination
    // True only on a tab's exact root route. On the tournament screen it is false, which turns off
    // the BackHandler below and leaves back to the NavHost's normal pop.
    val isMainTabRoute = currentDestination?.route in tabs.map(BottomTab::route)

    // There are two paths. When the current destination belongs to the tab but is not its root
    // (such as tournament data under Data), the helper pops back to the root. If that pop returns
    // false because the root is not on the stack, it falls through to navigate. Navigating pops up
    // to the start route with saveState and restoreState, so each tab keeps its own stack, and
    // launchSingleTop stops repeat taps from stacking copies. Both paths end by updating
    // MainTabSelectionState.
    val navigateToTab: (BottomTab) -> Unit = { tab ->
        if (currentDestination?.hierarchy?.any { tab.owns(it.route) } == true &&
            currentDestination?.route != tab.route &&
            navController.popBackStack(tab.route, inclusive = false)
        ) {
            MainTabSelectionState.update(tab.destination)
        } else {
            navController.navigate(tab.route) {
                // The start route is kept, and the state of the tab being left is saved so that
                // restoreState can bring it back later.
                popUpTo(initialTabDestination.route) { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
            MainTabSelectionState.update(tab.destination)
        }
    }
    // State holders let the collector, which is started once per effects flow, call the newest
    // lambdas. The newest navigate lambda captures the current destination, not the one from the
    // first composition.
    val latestNavigateToTabRootState = rememberUpdatedState(navigateToTab)
    val latestOnMainBackEvent by rememberUpdatedState(onMainBackEvent)
    val latestOnColdExitAppState = rememberUpdatedState(onColdExitApp)

    // Logs TAB_CLICK first, before the consent gate, so the event is sent even for a gated tab.
    // The navigation and the counter bump sit together inside the action handed to the gate, so
    // the bump happens only when that action runs.
    fun navigateToTabWithRefreshPolicy(tab: BottomTab, refreshOnSameTab: Boolean) {
        // The page falls back to "main" when the current route has no page key.
        analyticsTracker.track(
            AnalyticsEvents.create(
                AnalyticsEventName.TAB_CLICK,
                "page" to (currentPageKey ?: "main"),
                "target_id" to tab.destination.route,
                "source" to "bottom_navigation",
            ),
        )
        val executeTabAction = {
            navigateToTab(tab)
            if (refreshOnSameTab) {
                // An exhaustive when over the destinations. Mine has no counter, so it only
                // navigates.
                when (tab.destination) {
                    MainTabDestination.News -> newsKey++
                    MainTabDestination.Match -> matchKey++
                    MainTabDestination.Data -> dataKey++
                    MainTabDestination.Mine -> Unit
                }
            }
        }
        // Only tabs marked requiresPrivacyConsent go through the gate; News runs its action
        // directly.
        if (tab.requiresPrivacyConsent) {
            PrivacyConsentGate.requireAccepted(
                context = context,
                acceptedAction = executeTabAction,
            )
        } else {
            executeTabAction()
        }
    }

    // Reports every change of the selected tab to the back-event handler. A null selection is
    // skipped.
    LaunchedEffect(selectedDestination) {
        selectedDestination?.let { destination ->
            latestOnMainBackEvent(MainBackUiEvent.TabChanged(destination))
        }
    }
    // Collects for as long as the same flow instance is passed in. The collector gets the tab list
    // and the two state holders, so it always calls the latest navigate and exit lambdas.
    LaunchedEffect(mainBackEffects) {
        mainBackEffects.collect(
            BilliardHomeBackEffectCollector(tabs, latestNavigateToTabRootState, latestOnColdExitAppState),
        )
    }
    // Keyed on the selected destination, so MainTabSelectionState also follows changes made by
    // popping or back navigation, not only by tab clicks.
    LaunchedEffect(selectedDestination) {
        selectedDestination?.let(MainTabSelectionState::update)
    }
    // Restarts for each new request id, including id 0 on first composition. It suspends until the
    // controller reports a destination, because the controller has no graph before then. It then
    // navigates with refreshOnSameTab false, so an external request never bumps a counter. The
    // request still logs a bottom-navigation TAB_CLICK and passes the consent gate for gated tabs.
    LaunchedEffect(tabNavigationRequest.id) {
        snapshotFlow { navController.currentDestination != null }
            .first { it }
        tabs.firstOrNull { it.destination == tabNavigationRequest.destination }
            ?.let { tab -> navigateToTabWithRefreshPolicy(tab, refreshOnSameTab = false) }
    }

    // Intercepts back only on a tab root, with a tab selected and consent decided. Anywhere else
    // the system or NavHost back handling applies.
    BackHandler(
        enabled = isMainTabRoute &&
            selectedDestination != null &&
            privacyConsentDecision != PrivacyConsentDecision.Unknown,
    ) {
        // Sends BackPressed with the tab and a monotonic timestamp, which is not affected by
        // changes to the wall clock.
        selectedDestination?.let { destination ->
            latestOnMainBackEvent(
                MainBackUiEvent.BackPressed(
                    destination = destination,
                    elapsedRealtimeMillis = SystemClock.elapsedRealtime(),
                ),
            )
        }
    }

    // Read once so that the Scaffold container and the NavHost background use the same color.
    val scaffoldContainerColor = BilliardTheme.colors.background
    Scaffold(
        bottomBar = {
            Column(modifier = Modifier.navigationBarsPadding()) {
                // The divider and the bar share a Column padded for the system navigation bar. The
                // Scaffold's own insets are zeroed below, so that padding is applied only here.
                HorizontalDivider(
                    thickness = 1.dp,
                    color = BilliardTheme.colors.divider,
                )
                NavigationBar(
                    containerColor = BilliardTheme.colors.surface,
                    tonalElevation = 0.dp,
                ) {
                    // Highlighting uses hierarchy ownership, but the refresh decision uses exact
                    // root equality. So Data shows as selected on the tournament screen, yet
                    // tapping it there returns to the root without a refresh.
                    tabs.forEach { tab ->
                        val selected = currentDestination?.hierarchy?.any { tab.owns(it.route) } == true
                        MainBottomNavigationItem(
                            selected = selected,
                            labelRes = tab.labelRes,
                            selectedIcon = tab.selectedIcon,
                            unselectedIcon = tab.unselectedIcon,
                            selectedLabelRes = tab.selectedLabelRes,
                            onClick = {
                                navigateToTabWithRefreshPolicy(
                                    tab = tab,
                                    refreshOnSameTab = shouldRefreshOnTabReclick(
                                        destination = tab.destination,
                                        isSelected = currentDestination?.route == tab.route,
                                    ),
                                )
                            },
                        )
                    }
                }
            }
        },
        containerColor = scaffoldContainerColor,
        contentWindowInsets = WindowInsets(
            left = 0,
            top = 0,
            right = 0,
            bottom = 0,
        ),
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = initialTabDestination.route,
            modifier = Modifier
                .fillMaxSize()
                .background(scaffoldContainerColor)
                .padding(innerPadding),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None },
        ) {
            // Match route. Detail pages and player profiles open through ApiEntries outside this
            // NavHost, and the list page logs DETAIL_ENTER before opening a detail.
            composable("match") {
                MatchScreen(
                    repository = RepositoryProvider.matchRepository,
                    refreshToTodayRequestId = matchKey + matchEntryKey,
                    onOpenMatchDetail = { matchId, openLiveVideo, openReplayVideo ->
                        analyticsTracker.track(
                            AnalyticsEvents.create(
                                AnalyticsEventName.DETAIL_ENTER,
                                "page" to "match_home",
                                "content_type" to "match",
                                "content_id" to matchId,
                                "source" to "match_list",
                            ),
                        )
                        ApiEntries.match.openDetail(
                            context = context,
                            args = MatchDetailArgs(
                                matchId = matchId,
                                autoPlayReplay = openReplayVideo,
                                autoPlayLive = openLiveVideo,
                            ),
                        )
                    },
                    onOpenPlayerProfile = { playerId ->
                        ApiEntries.data.openPlayerProfile(context, playerId)
                    },
                    onRequireLogin = { action ->
                        LoginGate.requireLogin(
                            context = context,
                            authenticatedAction = action,
                        )
                    },
                )
            }
            // Data route. Player profiles open through ApiEntries, while tournament data is pushed
            // inside this NavHost so it stays under the Data tab.
            composable("data") {
                dataScreen(
                    repository = RepositoryProvider.dataRepository,
                    refreshRequestId = dataKey,
                    onOpenSearch = {
                        ApiEntries.data.openSearch(context)
                    },
                    onOpenPlayerProfile = { playerId ->
                        analyticsTracker.track(
                            AnalyticsEvents.create(
                                AnalyticsEventName.DETAIL_ENTER,
                                "page" to "data_home",
                                "content_type" to "player",
                                "content_id" to playerId,
                                "source" to "data_home",
                            ),
                        )
                        ApiEntries.data.openPlayerProfile(context, playerId)
                    },
                    onOpenTournamentData = { args ->
                        analyticsTracker.track(
                            AnalyticsEvents.create(
                                AnalyticsEventName.DETAIL_ENTER,
                                "page" to "data_home",
                                "content_type" to "tournament",
                                "content_id" to args.tournamentId,
                                "source" to "data_home",
                            ),
                        )
                        navController.navigate(TournamentDataRoute.create(args)) {
                            // Avoids pushing a second copy when this route is already on top.
                            launchSingleTop = true
                        }
                    },
                )
            }
            // tournamentId has no default, so it must be present in the route. seriesId and tabs
            // default to "" and isFinished to false.
            composable(
                route = TournamentDataRoute.route,
                arguments = listOf(
                    navArgument("tournamentId") {
                        type = NavType.StringType
                    },
                    navArgument("seriesId") {
                        type = NavType.StringType
                        defaultValue = ""
                    },
                    navArgument("isFinished") {
                        type = NavType.BoolType
                        defaultValue = false
                    },
                    navArgument(TournamentDataRoute.tabsArg) {
                        type = NavType.StringType
                        defaultValue = ""
                    },
                ),
            ) { backStackEntry ->
                val args = TournamentDataArgs(
                    tournamentId = backStackEntry.arguments?.getString(
                        "tournamentId"
                    ).orEmpty(),
                    seriesId = backStackEntry.arguments?.getString(
                        "seriesId"
                    ).orEmpty(),
                    isFinished = backStackEntry.arguments?.getBoolean(
                        "isFinished"
                    ) ?: false,
                    tabs = TournamentDataRoute.parseTabs(backStackEntry.arguments?.getString(TournamentDataRoute.tabsArg)),
                )
                // Arguments fall back to "" and false if the bundle is missing. Back pops one
                // entry, which returns to Data. Match clicks drop the two extra flags and open the
                // detail without any autoplay.
                TournamentDataScreen(
                    args = args,
                    repository = RepositoryProvider.dataRepository,
                    matchRepository = RepositoryProvider.matchRepository,
                    onBack = { navController.popBackStack() },
                    onPlayerClick = { playerId ->
                        analyticsTracker.track(
                            AnalyticsEvents.create(
                                AnalyticsEventName.DETAIL_ENTER,
                                "page" to "tournament_data",
                                "content_type" to "player",
                                "content_id" to playerId,
                                "source" to "tournament_data",
                            ),
                        )
                        ApiEntries.data.openPlayerProfile(context, playerId)
                    },
                    onMatchClick = { matchId, _, _ ->
                        analyticsTracker.track(
                            AnalyticsEvents.create(
                                AnalyticsEventName.DETAIL_ENTER,
                                "page" to "tournament_data",
                                "content_type" to "match",
                                "content_id" to matchId,
                                "source" to "tournament_data",
                            ),
                        )
                        ApiEntries.match.openDetail(
                            context = context,
                            args = MatchDetailArgs(matchId = matchId),
                        )
                    },
                    onRequireLogin = { action ->
                        LoginGate.requireLogin(
                            context = context,
                            authenticatedAction = action,
                        )
                    },
                )
            }
            // News route. requireNotNull throws IllegalArgumentException with its message if no ad
            // repository is installed when this route composes.
            composable("news") {
                // Before launching the player, the video click fills the VideoListHolder singleton
                // with the paged list, cursors, category and start index. It always sets
                // canLoadMore to true. clickedIndex must lie within newsPagedList.items, or the
                // lookup throws before launch. The match shortcut bumps matchEntryKey before
                // navigating, so MatchScreen gets a new request id even though no tab refresh
                // happens.
                newsScreen(
                    actions = RepositoryProvider.dataRepository,
                    adActions = requireNotNull(RepositoryProvider.adRepository) {
                        "AdRepository must be installed before opening NewsScreen"
                    },
                    matchActions = RepositoryProvider.matchRepository,
                    refreshKey = newsKey,
                    onNewsClick = { newsId ->
                        analyticsTracker.track(
                            AnalyticsEvents.create(
                                AnalyticsEventName.DETAIL_ENTER,
                                "page" to "news_home",
                                "content_type" to "news",
                                "content_id" to newsId,
                                "source" to "news_list",
                            ),
                        )
                        ApiEntries.news.openDetail(
                            context = context,
                            args = NewsDetailArgs(newsId = newsId),
                        )
                    },
                    onVideoClick = { clickedIndex, categoryId, cursorTime, cursorId, newsPagedList ->
                        VideoListHolder.contentIds = newsPagedList
                        VideoListHolder.cursorTime = cursorTime
                        VideoListHolder.cursorId = cursorId
                        VideoListHolder.categoryId = categoryId
                        VideoListHolder.canLoadMore = true
                        VideoListHolder.initialIndex = clickedIndex
                        val clickedVideoUrl = newsPagedList.items[clickedIndex].videoUrl
                        videoPlayerLauncher.launch(
                            VideoPlayerActivity.createIntent(
                                context = context,
                                initialIndex = clickedIndex,
                                initialVideoUrl = clickedVideoUrl,
                            )
                        )
                    },
                    onOpenPage = onOpenPage,
                    onSearchClick = {
                        ApiEntries.data.openSearch(context)
                    },
                    onMatchTabClick = {
                        matchEntryKey += 1
                        navigateToTabWithRefreshPolicy(
                            tabs.first { it.destination == MainTabDestination.Match },
                            refreshOnSameTab = false,
                        )
                    },
                    onPrivacyAction = { action ->
                        LoginGate.requireLogin(
                            context = context,
                            authenticatedAction = action,
                        )
                    },
                )
            }
            // Mine route. The badge flag and click handler come from the weak-update state in
            // BilliardApp, so viewing the About entry clears the badge there.
            composable("mine") {
                mineScreen(
                    repository = RepositoryProvider.mineRepository,
                    dataRepository = RepositoryProvider.dataRepository,
                    onOpenAuth = {
                        LoginGate.requireLogin(context = context)
                    },
                    onRequireLogin = { action ->
                        LoginGate.requireLogin(
                            context = context,
                            authenticatedAction = action,
                        )
                    },
                    showAboutUpdateBadge = showAboutUpdateBadge,
                    onAboutEntryClick = onAboutEntryClick,
                )
            }
        }
    }
}

/**
 * Bar item whose selection shows only through the icon swap and the text color. The indicator is
 * transparent, and icons use an Unspecified tint so the drawables keep their own colors. The label
 * text also serves as the icon's content description.
 */
@Composable
fun RowScope.MainBottomNavigationItem(
    selected: Boolean,
    labelRes: Int,
    selectedIcon: Int,
    unselectedIcon: Int,
    selectedLabelRes: Int? = null,
    onClick: () -> Unit,
) {
    val selectedColor = BilliardTheme.colors.primaryText
    val unselectedColor = BilliardTheme.colors.secondaryText
    val label = stringResource(
        when {
            // The alternate label applies only while selected and only if one is given. For
            // example, a selected Match tab shows tab_news_selected, and an unselected one shows
            // tab_match.
            selected && selectedLabelRes != null -> selectedLabelRes
            else -> labelRes
        }
    )

    // The caller decides selected, and onClick is passed through unchanged.
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = {
            Icon(
                painter = painterResource(if (selected) selectedIcon else unselectedIcon),
                contentDescription = label,
                tint = Color.Unspecified,
            )
        },
        label = {
            Text(
                text = label,
                style = BilliardTheme.typography.labelExtraSmall.copy(
                    fontWeight = FontWeight.Normal,
                ),
            )
        },
        colors = NavigationBarItemDefaults.colors(
            selectedIconColor    = selectedColor,
            selectedTextColor    = selectedColor,
            indicatorColor       = Color.Transparent,
            unselectedIconColor  = unselectedColor,
            unselectedTextColor  = unselectedColor,
        ),
    )
}

/**
 * Builds the weak-update prompt from the config. The title is formatted with the trimmed version.
 * Both buttons only forward callbacks, and dismissible is passed as false.
 */
@Composable
fun HomeWeakUpdateDialog(
    weakUpdate: WeakUpdateConfig,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val title = stringResource(
        com.brivirio.billiard.feature.mine.R.string.mine_about_update_title,
        weakUpdate.version.trim(),
    )
    // A prompt that is empty or whitespace-only falls back to the default message. The resource is
    // read only in that case.
    val message = weakUpdate.promptContent.ifBlank {
        stringResource(com.brivirio.billiard.feature.mine.R.string.mine_about_update_default_message)
    }
    BilliardConfirmDialog(
        title = title,
        message = message,
        confirmText = stringResource(com.brivirio.billiard.feature.mine.R.string.mine_about_update_confirm),
        dismissText = stringResource(com.brivirio.billiard.feature.mine.R.string.mine_about_update_later),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        dismissible = false,
    )
}
