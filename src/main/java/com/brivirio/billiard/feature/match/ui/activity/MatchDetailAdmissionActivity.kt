/*
 * Shows the match admission screen for a match id taken from intent extras, and on success opens
 * MatchDetailActivity with the returned admission token. createIntent writes the extras and lazy
 * properties read them back on first use, rebuilding the navigation options so they can be
 * forwarded to the detail screen. Every exit callback goes through finishWithoutAnimation, which
 * releases MatchDetailAdmissionLaunchGuard before finishing. Enter and exit transitions are both
 * turned off.
 */
package com.brivirio.billiard.feature.match.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.navigation.LaunchMode
import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.core.navigation.applyNavOptions
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.navigation.MatchDetailAdmissionLaunchGuard
import com.brivirio.billiard.feature.match.ui.screen.matchDetailAdmissionScreen
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailAdmissionViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseComposeActivity::class)
class MatchDetailAdmissionActivity : Hilt_MatchDetailAdmissionActivity() {

    companion object {
        private const val EXTRA_MATCH_ID = "extra_match_id"
        private const val EXTRA_HAS_LIVE = "extra_has_live"
        private const val EXTRA_AUTO_PLAY_REPLAY = "extra_auto_play_replay"
        private const val EXTRA_AUTO_PLAY_LIVE = "extra_auto_play_live"
        private const val EXTRA_NAV_SOURCE = "extra_nav_source"
        private const val EXTRA_LAUNCH_MODE = "extra_launch_mode"
        private const val EXTRA_LAUNCH_IN_NEW_TASK = "extra_launch_in_new_task"
        private const val EXTRA_TRANSIENT_EXTRAS = "extra_transient_extras"

        fun createIntent(
            context: Context,
            matchId: String,
            hasLive: Boolean?,
            autoPlayReplay: Boolean = false,
            autoPlayLive: Boolean = true,
            options: NavOptions
        ): Intent = Intent(context, MatchDetailAdmissionActivity::class.java).apply {
            putExtra(EXTRA_MATCH_ID, matchId)
            // A null hasLive is encoded by leaving the extra out; the hasLive property maps a
            // missing key back to null.
            if (hasLive != null) putExtra(EXTRA_HAS_LIVE, hasLive)
            putExtra(EXTRA_AUTO_PLAY_REPLAY, autoPlayReplay)
            putExtra(EXTRA_AUTO_PLAY_LIVE, autoPlayLive)
            putExtra(EXTRA_NAV_SOURCE, options.source)
            // The launch mode is stored by enum name and parsed back with LaunchMode.valueOf in
            // forwardedNavOptions.
            putExtra(EXTRA_LAUNCH_MODE, options.launchMode.name)
            putExtra(EXTRA_LAUNCH_IN_NEW_TASK, options.launchInNewTask)
            // The transient extras are put into a new Bundle, so the intent does not hold the
            // caller's own instance.
            options.transientExtras?.let { putExtra(EXTRA_TRANSIENT_EXTRAS, Bundle(it)) }
            // Android requires FLAG_ACTIVITY_NEW_TASK when the activity is started from a Context
            // that is not an Activity.
            if (options.launchInNewTask) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    override val applyNavigationBarsPadding: Boolean = false

    private val viewModel: MatchDetailAdmissionViewModel by viewModels()

    /**
     * NONE skips lazy locking, so these properties must only be read on the main thread. The
     * intent is read the first time the property is used.
     */
    private val hasLive: Boolean? by lazy(LazyThreadSafetyMode.NONE) {
        if (intent.hasExtra(EXTRA_HAS_LIVE)) intent.getBooleanExtra(EXTRA_HAS_LIVE, false) else null
    }

    private val autoPlayReplay: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        intent.getBooleanExtra(EXTRA_AUTO_PLAY_REPLAY, false)
    }

    private val autoPlayLive: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        // The default of true matches createIntent's default, so a missing extra behaves like an
        // unspecified argument.
        intent.getBooleanExtra(EXTRA_AUTO_PLAY_LIVE, true)
    }

    /**
     * An unknown or missing name falls back to LaunchMode.Default. For example, "Foo" makes
     * valueOf throw, runCatching returns null, and Default is used.
     */
    private val forwardedNavOptions: NavOptions by lazy(LazyThreadSafetyMode.NONE) {
        val launchModeName = intent.getStringExtra(EXTRA_LAUNCH_MODE)
        NavOptions(
            source = intent.getStringExtra(EXTRA_NAV_SOURCE),
            launchMode = launchModeName
                ?.let { runCatching { LaunchMode.valueOf(it) }.getOrNull() }
                ?: LaunchMode.Default,
            launchInNewTask = intent.getBooleanExtra(EXTRA_LAUNCH_IN_NEW_TASK, false),
            transientExtras = intent.getBundleExtra(EXTRA_TRANSIENT_EXTRAS)?.let(::Bundle)
        )
    }

    @Composable
    override fun renderContent() {
        // On no-live and on error, a toast is shown first and then the activity finishes. onClose
        // finishes without a toast.
        matchDetailAdmissionScreen(
            matchId = matchId,
            hasLive = hasLive,
            viewModel = viewModel,
            onOpenDetail = ::openDetail,
            onNoLive = {
                AppToast.makeText(this, R.string.match_detail_no_live, Toast.LENGTH_SHORT).show()
                finishWithoutAnimation()
            },
            onError = { error ->
                AppToast.makeText(this, error.toAdmissionMessage(this), Toast.LENGTH_SHORT).show()
                finishWithoutAnimation()
            },
            onClose = ::finishWithoutAnimation
        )
    }

    @Composable
    override fun shouldRenderAppActivityOverlay(): Boolean = false

    /**
     * The detail activity is started first and this one finishes right after, so the admission
     * screen does not stay in the back stack.
     */
    private fun openDetail(matchId: String, admissionToken: Long) {
        startActivity(
            MatchDetailActivity
                .createIntent(
                    context = this,
                    matchId = matchId,
                    admissionToken = admissionToken,
                    autoPlayReplay = autoPlayReplay,
                    autoPlayLive = autoPlayLive
                )
                .applyNavOptions(forwardedNavOptions)
        )
        finishWithoutAnimation()
    }

    /**
     * A missing id becomes an empty string, not null.
     */
    private val matchId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_MATCH_ID).orEmpty()
    }

    /**
     * The guard is released before finish. onDestroy calls release again later on the same path.
     */
    private fun finishWithoutAnimation() {
        MatchDetailAdmissionLaunchGuard.release()
        finish()
        // Calling this after finish() removes the exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calling this after super.onCreate removes the enter animation.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // The flag is read before super.onDestroy runs. On a rotation the activity is recreated,
        // so the release is skipped.
        val isChangingConfig = isChangingConfigurations
        super.onDestroy()
        if (!isChangingConfig) {
            // 非配置变更导致的销毁时释放启动守卫
            MatchDetailAdmissionLaunchGuard.release()
        }
    }
}
