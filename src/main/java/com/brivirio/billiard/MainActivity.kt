/*
 * Hosts the app shell. A launch splash stays on top of everything until a 2.5-second minimum timer
 * finishes, and the home UI from BilliardApp is built only after StartupGate reports Success.
 * Inbound intents become tab and smart-link requests held in Compose state, each with a rising id
 * so that a repeated target still counts as new. The home consumes those requests, and the push
 * and smart-link coordinators hear that the host is ready, only once the timer and the client
 * config both allow it. Privacy acceptance starts the third-party SDKs, and the selected tab is
 * saved and restored through MainTabSelectionState.
 */
package com.brivirio.billiard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.navigation.PageManager
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.navigation.SmartLinkCoordinator
import com.brivirio.billiard.push.LauncherBadgeClearer
import com.brivirio.billiard.push.PushCoordinator
import com.brivirio.billiard.startup.StartupGate
import com.brivirio.billiard.startup.StartupGateState
import com.brivirio.billiard.startup.TencentImInitializationResult
import com.brivirio.billiard.startup.TencentImInitializer
import com.brivirio.billiard.startup.warmUpJVerificationIfEligible
import com.brivirio.billiard.ui.screen.HideSystemBarsEffect
import com.brivirio.billiard.ui.screen.LaunchSplashScreen
import com.brivirio.billiard.ui.screen.StorageFallbackDebugDialog
import com.brivirio.billiard.ui.vm.ClientConfigUiEffect
import com.brivirio.billiard.ui.vm.ClientConfigUiEvent
import com.brivirio.billiard.ui.vm.ClientConfigViewModel
import com.brivirio.billiard.ui.vm.MainBackViewModel
import com.brivirio.billiard.ui.vm.StorageFallbackDebugViewModel
import com.brivirio.billiard.ui.vm.isHomeReady
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 只有启动成功后才创建依赖启动结果的 ViewModel。 */
internal fun shouldCreateStartupBoundViewModels(startupGateState: StartupGateState): Boolean {
    // Loading and Error both return false, so renderContent builds StartupBoundHome and its view
    // models only in the Success branch.
    return startupGateState is StartupGateState.Success
}

/**
 * 仅当最小展示时间已结束、启动成功且 Home 已就绪时返回 true；
 * 其余情况下不会调用 [isHomeReady]。
 */
internal fun resolveAppActivityOverlayVisibility(
    minimumLaunchDisplayCompleted: Boolean,
    startupGateState: StartupGateState,
    isHomeReady: () -> Boolean,
): Boolean {
    return minimumLaunchDisplayCompleted &&
        startupGateState is StartupGateState.Success &&
        isHomeReady()
}
@AndroidEntryPoint(BaseComposeActivity::class)
class MainActivity : Hilt_MainActivity() {
    companion object {
        /**
         * The splash stays on screen for at least this long, even when startup and the client
         * config finish sooner.
         */
        private const val MINIMUM_LAUNCH_DISPLAY_DURATION_MS = 2_500L
        private const val STATE_SELECTED_TAB = "main.selected_tab"
        private const val EXTRA_INITIAL_TAB = "com.brivirio.billiard.extra.INITIAL_TAB"

        /**
         * The intent carries only the tab's route string. onCreate honours it only on a fresh
         * start, while onNewIntent always honours it, and fromRoute turns an unknown route into
         * News.
         */
        fun createReturnIntent(context: Context, destination: MainTabDestination): Intent =
            Intent(context, MainActivity::class.java)
                .putExtra(EXTRA_INITIAL_TAB, destination.route)
    }

    private val clientConfigViewModel: ClientConfigViewModel by viewModels()
    private val mainBackViewModel: MainBackViewModel by viewModels()
    private val storageFallbackDebugViewModel: StorageFallbackDebugViewModel by viewModels()
    /**
     * Both the splash exit listener and the decorView post call the timer starter, and this flag
     * makes the second call a no-op.
     */
    private var minimumLaunchTimerStarted = false
    override val applyNavigationBarsPadding: Boolean = false

    @Inject lateinit var pushCoordinator: PushCoordinator
    @Inject lateinit var pageManager: PageManager
    @Inject lateinit var smartLinkCoordinator: SmartLinkCoordinator
    @Inject lateinit var tencentImInitializer: TencentImInitializer
    /**
     * Reassigned in onCreate before super.onCreate, from the saved bundle or News.
     * StartupBoundHome passes it to BilliardApp.
     */
    private var initialTabDestination: MainTabDestination = MainTabDestination.News
    /**
     * The initializer runs at construction, while initialTabDestination is still News. onCreate
     * then replaces this id-0 request with id 1 before any composition.
     */
    private var tabNavigationRequest by mutableStateOf(
        MainTabNavigationRequest(id = 0, destination = initialTabDestination),
    )
    /**
     * Id 0 with a null uri means no link yet, but the id-keyed effect in StartupBoundHome still
     * runs once and passes null to handleUri.
     */
    private var smartLinkRequest by mutableStateOf(SmartLinkRequest(id = 0, uri = null))
        private set
    private var minimumLaunchDisplayCompleted by mutableStateOf(false)
    /**
     * Request ids only grow. Without a new id, two requests for the same tab would be equal
     * data-class values, and the state write would not register as a change.
     */
    private var nextTabRequestId = 0L
    private var nextSmartLinkRequestId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        // 在 super.onCreate 之前安装 splash 退出监听。
        configureSplashExitHandoff()
        // Runs before super.onCreate, because it may clear intent.data, so later readers of the
        // intent never see the rejected URI.
        val sanitizedIntentUri = sanitizeInboundIntent(intent)
        initialTabDestination = savedInstanceState
            ?.getString(STATE_SELECTED_TAB)
            ?.let(MainTabDestination::fromRoute)
            ?: MainTabDestination.News
        // A tab extra from a return intent picks the tab for this navigation on a fresh start only.
        // initialTabDestination and the selection state still get the restored tab, or News when
        // nothing was saved.
        val shortcutDestination = intent
            .getStringExtra(EXTRA_INITIAL_TAB)
            ?.takeIf { savedInstanceState == null }
            ?.let(MainTabDestination::fromRoute)
            ?: initialTabDestination
        // The shortcut destination can differ from initialTabDestination: a fresh start with extra
        // "match" navigates to Match, while both initialTabDestination and the selection mirror
        // stay News.
        enqueueTabNavigation(shortcutDestination)
        MainTabSelectionState.update(initialTabDestination)
        enqueueSmartLink(sanitizedIntentUri)
        super.onCreate(savedInstanceState)
        // 兜底：再触发一次计时器启动（幂等，重复调用无副作用）。
        window.decorView.post {
            startMinimumLaunchDisplayTimer()
        }
    }

    private fun configureSplashExitHandoff() {
        // The platform splashScreen API does not exist below API 31.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        splashScreen.setOnExitAnimationListener { provider ->
            // 直接移除原生 splash，由 LaunchSplashScreen 接力显示。
            provider.remove()
            startMinimumLaunchDisplayTimer()
        }
    }

    private fun startMinimumLaunchDisplayTimer() {
        if (minimumLaunchTimerStarted) return
        minimumLaunchTimerStarted = true
        // The delay runs in lifecycleScope, so it is cancelled if this activity is destroyed. A
        // recreated activity has a fresh flag and starts its own 2.5-second timer.
        lifecycleScope.launch {
            delay(MINIMUM_LAUNCH_DISPLAY_DURATION_MS)
            minimumLaunchDisplayCompleted = true
        }
    }

    override fun onNewIntent(intent: Intent) {
        val sanitizedIntentUri = sanitizeInboundIntent(intent)
        super.onNewIntent(intent)
        setIntent(intent)
        // Unlike onCreate, an incoming tab extra here always triggers navigation, because there is
        // no restored state to protect.
        intent.getStringExtra(EXTRA_INITIAL_TAB)
            ?.let(MainTabDestination::fromRoute)
            ?.let(::enqueueTabNavigation)
        enqueueSmartLink(sanitizedIntentUri)
    }

    override fun onStart() {
        super.onStart()
        pushCoordinator.onAppForeground()
        LauncherBadgeClearer.clearOnAppOpen(applicationContext)
        lifecycleScope.launch {
            // The IM account connects only when the initializer reports Ready and authRepository
            // is non-null. onPrivacyAccepted connects after Ready without the auth check.
            if (tencentImInitializer.initializeIfAccepted() == TencentImInitializationResult.Ready &&
                RepositoryProvider.authRepository != null
            ) {
                RepositoryProvider.chatRoomRepository.connectAccount()
            }
        }
    }

    override fun onDestroy() {
        // Called before super.onDestroy so the coordinator detaches while the activity is still
        // alive.
        pushCoordinator.onHostDestroyed()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the mirrored selection, not initialTabDestination, so a tab chosen after launch is
        // what onCreate restores.
        outState.putString(STATE_SELECTED_TAB, MainTabSelectionState.current().route)
        super.onSaveInstanceState(outState)
    }

    @Composable
    override fun renderContent() {
        val gateState by StartupGate.state.collectAsState()
        val storageFallbackState by storageFallbackDebugViewModel.state.collectAsState()
        val scope = rememberCoroutineScope()
        // System bars stay hidden during Loading and Error. StartupBoundHome keeps them hidden
        // until the home is ready.
        if (!shouldCreateStartupBoundViewModels(gateState)) {
            HideSystemBarsEffect()
        }
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            when (val state = gateState) {
                StartupGateState.Loading -> LaunchSplashScreen()
                is StartupGateState.Error -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    LaunchSplashScreen()
                    BilliardErrorContent(
                        error = state.error,
                        onRetry = { scope.launch { StartupGate.ensureToken() } },
                        backgroundColor = Color.Transparent,
                    )
                }
                StartupGateState.Success -> StartupBoundHome(
                    scope = scope,
                )
            }
            // Box draws later children on top, so this splash covers every gate branch until the
            // minimum timer completes. StartupGate Success alone does not reveal the home.
            if (!minimumLaunchDisplayCompleted) {
                LaunchSplashScreen()
            }
            // Placed last, so the storage fallback dialog draws above the splash overlay.
            StorageFallbackDebugDialog(storageFallbackState, storageFallbackDebugViewModel::onEvent)
        }
    }

    @Composable
    private fun StartupBoundHome(
        scope: CoroutineScope,
    ) {
        val clientConfigState by clientConfigViewModel.state.collectAsState()
        // Example: config ready at 1 s but timer done at 2.5 s gives homeReady false until 2.5 s.
        // It also gates the host-ready calls and link handling below.
        val homeReady = minimumLaunchDisplayCompleted && clientConfigState.isHomeReady()
        if (!homeReady) {
            HideSystemBarsEffect()
        }
        // Keyed on the view model, so one collector lives as long as this composable and the same
        // clientConfigViewModel.
        LaunchedEffect(clientConfigViewModel) {
            clientConfigViewModel.effects.collect { effect ->
                when (effect) {
                    is ClientConfigUiEffect.ShowToast -> AppToast.makeText(
                        this@MainActivity,
                        effect.messageResId,
                        android.widget.Toast.LENGTH_SHORT,
                    ).show()
                    ClientConfigUiEffect.OpenAppMarket -> {
                        // When no market app opens, the failure goes back to the view model as
                        // AppMarketOpenFailed.
                        if (!openAppMarket()) {
                            clientConfigViewModel.onEvent(ClientConfigUiEvent.AppMarketOpenFailed)
                        }
                    }
                }
            }
        }
        // The coordinators are told the host is ready each time homeReady becomes true. A false
        // value does nothing.
        LaunchedEffect(homeReady) {
            if (homeReady) {
                smartLinkCoordinator.onHostReady()
                pushCoordinator.onHostReady()
            }
        }
        // Keying on the request id re-runs the handler for every new link, including a repeated
        // uri, and for any queued link once homeReady turns true.
        LaunchedEffect(homeReady, smartLinkRequest.id) {
            if (homeReady) smartLinkCoordinator.handleUri(smartLinkRequest.uri)
        }
        BilliardApp(
            initialTabDestination = initialTabDestination,
            tabNavigationRequest = tabNavigationRequest,
            clientConfigState = clientConfigState,
            onClientConfigEvent = clientConfigViewModel::onEvent,
            deferReadyContent = !minimumLaunchDisplayCompleted,
            onOpenPage = { request -> pageManager.open(this, request) },
            onPrivacyAccepted = {
                // 三方 SDK 仅在隐私同意后初始化。
                WechatAuthManager.init(this@MainActivity)
                smartLinkCoordinator.onPrivacyAccepted()
                scope.launch { warmUpJVerificationIfEligible(applicationContext) }
                scope.launch {
                    // Push activation comes before IM initialization within this coroutine.
                    // JVerification warm-up runs in its own coroutine, so its order with push and
                    // IM is not fixed.
                    pushCoordinator.activateIfAccepted()
                    if (tencentImInitializer.initializeIfAccepted() ==
                        TencentImInitializationResult.Ready
                    ) {
                        RepositoryProvider.chatRoomRepository.connectAccount()
                    }
                }
            },
            onPrivacyBrowseOnly = smartLinkCoordinator::onBrowseOnly,
            onExitApp = { finishAffinity() },
            mainBackEffects = mainBackViewModel.effects,
            onMainBackEvent = mainBackViewModel::onEvent,
            onColdExitApp = this::forceColdExit,
        )
    }

    @Composable
    override fun shouldRenderAppActivityOverlay(): Boolean {
        val gateState by StartupGate.state.collectAsState()
        val currentClientConfigState by clientConfigViewModel.state.collectAsState()
        // The trailing lambda reads the config only when the timer is done and the gate is
        // Success, because of the short-circuiting in resolveAppActivityOverlayVisibility.
        return resolveAppActivityOverlayVisibility(minimumLaunchDisplayCompleted, gateState) {
            currentClientConfigState.isHomeReady()
        }
    }

    private fun enqueueTabNavigation(destination: MainTabDestination) {
        nextTabRequestId += 1
        tabNavigationRequest = MainTabNavigationRequest(
            id = nextTabRequestId,
            destination = destination,
        )
    }

    private fun enqueueSmartLink(uri: Uri?) {
        // A null uri returns early without spending an id, so the current request stays as it is.
        val target = uri ?: return
        nextSmartLinkRequestId += 1
        smartLinkRequest = SmartLinkRequest(id = nextSmartLinkRequestId, uri = target)
    }

    private fun sanitizeInboundIntent(intent: Intent): Uri? {
        val uri = intent.data ?: return null
        if (!uri.isHierarchical) {
            intent.data = null
            return null
        }
        return uri
    }

    /**
     * runCatching turns a failed startActivity, for example when no app handles the market scheme,
     * into false. Success only means the intent was dispatched.
     */
    private fun openAppMarket(): Boolean = runCatching {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")),
        )
    }.isSuccess

    private fun forceColdExit() {
        finishAffinity()
        // Finishing the task alone can leave the process alive. Killing the current process makes
        // the next launch a cold start.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

}
