/*
 * Hosts the match detail screen, reading its launch options from Intent extras that `createIntent`
 * writes under the same private keys. `onCreate` closes the page unless the privacy and login
 * gates pass synchronously. It then sets up an edge-to-edge window that keeps the screen on.
 * `renderContent` passes the parsed extras, the view model and navigation callbacks to
 * `matchDetailScreen`. Those callbacks route player, match, live and report actions through
 * `PageManager` with a fixed source tag for each.
 */
package com.brivirio.billiard.feature.match.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.core.view.WindowCompat
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.ReportTargetType
import com.brivirio.billiard.core.navigation.InAppPage
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.core.navigation.LoginGate
import com.brivirio.billiard.core.navigation.PageManager
import com.brivirio.billiard.core.navigation.PageOpenRequest
import com.brivirio.billiard.core.navigation.PageOpenType
import com.brivirio.billiard.core.navigation.PrivacyConsentGate
import com.brivirio.billiard.feature.match.ui.screen.matchDetailScreen
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseComposeActivity::class)
class MatchDetailActivity : Hilt_MatchDetailActivity() {

    @Inject
    lateinit var pageManager: PageManager

    override val applyNavigationBarsPadding: Boolean = false

    override val analyticsPageName: String = "match_detail"

    /**
     * A missing extra becomes an empty string, not null, so the later report check can rely on a
     * plain blank test.
     */
    private val matchId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_MATCH_ID).orEmpty()
    }

    /**
     * `hasExtra` keeps "not supplied" apart from a real value. An Intent built without a token
     * yields null, while a stored 0 still yields 0 rather than null.
     */
    private val admissionToken: Long? by lazy(LazyThreadSafetyMode.NONE) {
        if (intent.hasExtra(EXTRA_ADMISSION_TOKEN)) intent.getLongExtra(EXTRA_ADMISSION_TOKEN, 0L) else null
    }

    /**
     * Works the same way as the token: an absent extra gives null, so the screen gets three states
     * instead of a false that was never passed.
     */
    private val hasLive: Boolean? by lazy(LazyThreadSafetyMode.NONE) {
        if (intent.hasExtra(EXTRA_HAS_LIVE)) intent.getBooleanExtra(EXTRA_HAS_LIVE, false) else null
    }

    private val autoPlayReplay: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        intent.getBooleanExtra(EXTRA_AUTO_PLAY_REPLAY, false)
    }

    private val autoPlayLive: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        // The default of true here matches the default in `createIntent`, so an Intent built
        // elsewhere without this extra still auto-plays live.
        intent.getBooleanExtra(EXTRA_AUTO_PLAY_LIVE, true)
    }

    private val viewModel: MatchDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page stays open only once privacy consent and login have both passed.
        var accepted = false
        // `accepted` ends up true only if `requireAccepted` runs its block before returning, and
        // then either `requireLogin` returns true or its callback runs before returning. A gate
        // that defers its block leaves `accepted` false, so the activity finishes.
        PrivacyConsentGate.requireAccepted(this) {
            accepted = LoginGate.requireLogin(this) { accepted = true }
        }
        // Returning here skips the window setup for a page that is already closing.
        if (!accepted) {
            finish()
            return
        }
        // Drawing behind the system bars with a transparent navigation bar matches
        // `applyNavigationBarsPadding` being false, so the screen content handles the insets
        // itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.navigationBarColor = Color.TRANSPARENT
    }

    @Composable
    override fun renderContent() {
        // Inside `onOpenMatch`, the lambda parameters shadow the activity's fields. It opens the
        // match passed in, with that match's autoplay flags, not this page's own. `onOpenLiveUrl`
        // sends the stream URL as an out-of-app request.
        matchDetailScreen(
            matchId = matchId,
            admissionToken = admissionToken,
            hasLive = hasLive,
            autoPlayReplay = autoPlayReplay,
            autoPlayLive = autoPlayLive,
            onBack = ::finish,
            onOpenPlayer = { target ->
                pageManager.open(
                    context = this,
                    page = InAppPage.PlayerProfile(playerId = target.playerId),
                    source = PLAYER_PROFILE_NAV_SOURCE
                )
            },
            onOpenMatch = { matchId, autoPlayReplay, autoPlayLive ->
                pageManager.open(
                    context = this,
                    page = InAppPage.MatchDetail(
                        matchId = matchId,
                        autoPlayReplay = autoPlayReplay,
                        autoPlayLive = autoPlayLive
                    ),
                    source = MATCH_RECORD_NAV_SOURCE
                )
            },
            onOpenLiveUrl = { streamUrl ->
                pageManager.open(
                    context = this,
                    request = PageOpenRequest(
                        typeCode = PageOpenType.OUT_APP.code,
                        target = streamUrl,
                        source = LIVE_SOURCE_NAV_SOURCE
                    )
                )
            },
            onShowMessage = { message ->
                AppToast.makeText(this, message, Toast.LENGTH_SHORT).show()
            },
            onReport = {
                if (matchId.isNotBlank()) {
                    // This uses the activity's own `matchId`. When the extra was missing it is
                    // empty, so the report page is not opened.
                    pageManager.open(
                        context = this,
                        page = InAppPage.Report(
                            targetType = ReportTargetType.Match.code,
                            targetId = matchId
                        ),
                        source = REPORT_NAV_SOURCE
                    )
                }
            },
            viewModel = viewModel
        )
    }

    override val isLightStatusBars: Boolean = false

    companion object {
        private const val EXTRA_MATCH_ID = "extra_match_id"
        private const val EXTRA_ADMISSION_TOKEN = "extra_admission_token"
        private const val EXTRA_HAS_LIVE = "extra_has_live"
        private const val EXTRA_AUTO_PLAY_REPLAY = "extra_auto_play_replay"
        private const val EXTRA_AUTO_PLAY_LIVE = "extra_auto_play_live"
        private const val PLAYER_PROFILE_NAV_SOURCE = "match_detail_header_player"
        private const val MATCH_RECORD_NAV_SOURCE = "match_detail_match_record"
        private const val LIVE_SOURCE_NAV_SOURCE = "match_detail_live_source"
        private const val REPORT_NAV_SOURCE = "match_detail_report"

        /**
         * Null `admissionToken` or `hasLive` adds no extra at all, which the readers above turn
         * back into null. For example, `hasLive = false` stores false and is read as false, while
         * `hasLive = null` is read as null.
         */
        fun createIntent(
            context: Context,
            matchId: String,
            admissionToken: Long? = null,
            hasLive: Boolean? = null,
            autoPlayReplay: Boolean = false,
            autoPlayLive: Boolean = true
        ): Intent = Intent(context, MatchDetailActivity::class.java).apply {
            putExtra(EXTRA_MATCH_ID, matchId)
            admissionToken?.let { putExtra(EXTRA_ADMISSION_TOKEN, it) }
            hasLive?.let { putExtra(EXTRA_HAS_LIVE, it) }
            putExtra(EXTRA_AUTO_PLAY_REPLAY, autoPlayReplay)
            putExtra(EXTRA_AUTO_PLAY_LIVE, autoPlayLive)
        }
    }
}
