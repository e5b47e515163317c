/*
 * Sets up full-screen, portrait-only Compose activities that draw behind transparent system bars,
 * with a shared content stack around each subclass's screen. The content is nested in this order:
 * design viewport, then a theme scaled by the stored font size, then the analytics tracker local,
 * then the input-method bottom provider, and finally a padded Box. The Box holds the subclass
 * content with the app overlay on top of it. Subclasses shape this by overriding open properties,
 * which are read while onCreate and composition run. onResume and onPause share
 * activeAnalyticsPageId, so a page exit is reported only for a page whose entry was reported.
 */
package com.brivirio.billiard.core.ui.activity

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.mandatorySystemGestures
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.brivirio.billiard.core.analytics.UmengPageMapper
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.domain.model.AppFontSize
import com.brivirio.billiard.core.ui.ime.ProvideBilliardImeBottom
import com.brivirio.billiard.core.ui.ime.billiardImeOrNavPadding
import com.brivirio.billiard.core.ui.theme.BilliardDesignViewport
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.analytics.LocalAnalyticsTracker
import com.brivirio.billiard.core.analytics.AnalyticsProvider
import androidx.compose.runtime.CompositionLocalProvider

/**
 * 全屏 Compose Activity：边到边、竖屏。
 *
 * - [enableEdgeToEdge]、状态栏/导航栏透明、对比度策略关闭。
 * - 可选 [applyNavigationBarsPadding]：为内容包一层 [windowInsetsPadding]。
 * - 子类需实现 [renderContent]。
 */
abstract class BaseComposeActivity : ComponentActivity() {

    /** 页面名，用于友盟页面映射。 */
    protected open val analyticsPageName: String? = null

    /** 可选：附带的目标 id，随 pageEntered 上报。 */
    protected open val analyticsTargetId: String? = null

    /**
     * Set in onResume only when the page name maps to an id. It is cleared in onPause, so a page
     * exit never fires without a matching entry.
     */
    private var activeAnalyticsPageId: String? = null

    /** 当前页面集合名（未映射时退回类名）。 */
    fun umengPageCollectionName(): String =
        UmengPageMapper.toCollectionName(analyticsPageName, javaClass.simpleName.ifBlank { javaClass.name })

    /**
     * Resolved from the application the first time composition reads it. NONE mode skips locking
     * and relies on that first read happening on one thread.
     */
    private val appActivityOverlay by lazy(LazyThreadSafetyMode.NONE) {
        resolveAppActivityOverlay(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 固定竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The explicit colour and flag settings below run after this call, so they override
        // whatever it configured.
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // Without turning contrast enforcement off, the system may draw a scrim behind the
        // transparent bars. The API only exists from Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
        // Lets content extend into the short-edge cutout. The top padding below uses the
        // displayCutout insets to keep content clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        setContent {
            // The first frame renders with MEDIUM until the repository flow emits.
            val fontSize by RepositoryProvider.fontSizeFlow.collectAsState(initial = AppFontSize.MEDIUM)
            BilliardDesignViewport(
                referenceWidthDp = designReferenceWidthDp,
                isInMultiWindowMode = isInMultiWindowMode,
            ) {
                BilliardTheme(fontSizeScale = fontSize.scale) {
                    CompositionLocalProvider(LocalAnalyticsTracker provides AnalyticsProvider.tracker) {
                    ProvideBilliardImeBottom {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .then(
                                    if (applyNavigationBarsPadding) {
                                        // Union takes the larger inset on each side. For example,
                                        // a 24dp status bar and a 32dp top cutout give 32dp of top
                                        // padding. Gesture insets add only left and right padding.
                                        // The bottom edge is left to the next modifier.
                                        Modifier.windowInsetsPadding(
                                            WindowInsets.statusBars.union(WindowInsets.displayCutout)
                                                .union(
                                                    WindowInsets.mandatorySystemGestures.only(
                                                        WindowInsetsSides.Horizontal,
                                                    ),
                                                ),
                                        )
                                    } else {
                                        Modifier
                                    },
                                )
                                .then(
                                    if (applyImeOrNavBottomPadding) {
                                        // Bottom spacing is applied separately so subclasses can
                                        // toggle it on its own. By default it follows
                                        // applyNavigationBarsPadding.
                                        Modifier.billiardImeOrNavPadding()
                                    } else {
                                        Modifier
                                    },
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Content is added before the overlay, so the overlay is drawn on top
                            // of it within the Box.
                            renderContent()
                            appActivityOverlay.Content(
                                activity = this@BaseComposeActivity,
                                shouldRender = shouldRenderAppActivityOverlay(),
                            )
                        }
                    }
                    }
                }
            }
        }

        // This runs after setContent. A light appearance means dark icons. Navigation bar icons
        // are always dark, while status bar icons follow isLightStatusBars.
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = isLightStatusBars
            isAppearanceLightNavigationBars = true
        }
    }

    override fun onResume() {
        super.onResume()
        // A page name that does not map to an id skips the entry event, and the active id stays
        // null from the last onPause.
        val pageId = UmengPageMapper.toPageId(analyticsPageName) ?: return
        activeAnalyticsPageId = pageId
        UmengTrack.pageEntered(pageId, null, analyticsTargetId)
    }

    override fun onPause() {
        // The exit is reported before super.onPause, and the id is cleared so a repeated pause
        // reports nothing.
        activeAnalyticsPageId?.let { UmengTrack.pageExited(it) }
        activeAnalyticsPageId = null
        super.onPause()
    }

    /** 内容是否为浅色背景；true → 深色状态栏文字。 */
    open val isLightStatusBars: Boolean = true

    /**
     * Passed as the reference width to BilliardDesignViewport. Subclasses may return null.
     */
    protected open val designReferenceWidthDp: Float? = 390f

    /**
     * When false, no top or side padding is applied, and by default no bottom padding either, so
     * content runs under the system bars.
     */
    protected open val applyNavigationBarsPadding: Boolean = true

    /** 底部是否按输入法或导航栏留白；默认跟随 [applyNavigationBarsPadding]。 */
    protected open val applyImeOrNavBottomPadding: Boolean
        get() = applyNavigationBarsPadding

    /**
     * Read during composition each time the Box content recomposes. Returning false is passed to
     * the overlay as shouldRender.
     */
    @Composable
    protected open fun shouldRenderAppActivityOverlay(): Boolean = true

    /**
     * Rendered first inside the Box, aligned to the top start, underneath the overlay.
     */
    @Composable
    protected abstract fun renderContent()
}
