/*
 * Hosts the agreement and privacy screen, taking its starting tab from the launching intent's data
 * URI. The tab is parsed once, lazily, and drives both the analytics page name and what
 * renderContent shows. When no tab can be parsed, no page name is reported and the activity closes
 * itself.
 */
package com.brivirio.billiard.feature.mine.ui.activity

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.mine.api.AgreementPolicyDeepLink
import com.brivirio.billiard.feature.mine.api.AgreementPolicyTab
import com.brivirio.billiard.feature.mine.ui.screen.AgreementPolicyScreen

/**
 * 用户协议 / 隐私政策 单独的 Activity。无法从 Intent 的 data 解析出 Tab 时直接关闭。
 */
class AgreementPolicyActivity : BaseComposeActivity() {

    override val applyNavigationBarsPadding: Boolean = false

    /**
     * A missing or non-hierarchical data URI yields null without parsing. NONE mode skips
     * synchronization, so this must only be read from one thread.
     */
    private val initialTab: AgreementPolicyTab? by lazy(LazyThreadSafetyMode.NONE) {
        intent.data?.takeIf { it.isHierarchical }?.let { uri ->
            AgreementPolicyDeepLink.parse(
                scheme = uri.scheme,
                host = uri.host,
                path = uri.path
            )
        }
    }

    override val analyticsPageName: String?
        get() = if (initialTab != null) "mine_agreement" else null

    @Composable
    override fun renderContent() {
        val tab = initialTab
        if (tab == null) {
            // Finish runs from an effect keyed on Unit, so it fires once after composition rather
            // than during it, and nothing is drawn meanwhile.
            LaunchedEffect(Unit) { finish() }
            return
        }

        AgreementPolicyScreen(
            initialTab = tab,
            onBack = { finish() }
        )
    }
}
