/*
 * Gates entry to the player profile by reading a player ID and navigation options from intent
 * extras and showing an admission screen backed by a view model. When admission succeeds, it
 * starts the profile activity with an admission token and the forwarded options, then finishes.
 * The unavailable, error and timeout outcomes show a toast and finish instead. Every finish path,
 * a failed launch, and a real destroy (not a configuration change) release the launch guard. A
 * real destroy also removes any token that was handed out but never launched from the admission
 * store.
 */
package com.brivirio.billiard.feature.data.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.navigation.LaunchMode
import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.core.navigation.applyNavOptions
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.domain.PlayerProfileAdmissionLaunchGuard
import com.brivirio.billiard.feature.data.domain.PlayerProfileAdmissionStore
import com.brivirio.billiard.feature.data.ui.screen.PlayerProfileAdmissionScreen
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileAdmissionViewModel
import kotlin.LazyThreadSafetyMode
import com.brivirio.billiard.core.ui.R as CoreUiR

/**
 * 玩家个人中心准入入口：接收玩家 ID 与导航选项，准入通过后再打开玩家个人中心页。
 */
class PlayerProfileAdmissionActivity : BaseComposeActivity() {
    /**
     * Falls back to an empty string when the extra is missing, and is cached on first read, so a
     * later setIntent does not change a value that was already read.
     */
    private val playerId: String by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra(EXTRA_PLAYER_ID).orEmpty() }
    /**
     * Non-null only while a profile launch is in progress, so that onDestroy can remove a token
     * that never reached the profile screen.
     */
    private var pendingAdmissionToken: Long? = null
    private val viewModel: PlayerProfileAdmissionViewModel by viewModels {
        PlayerProfileAdmissionViewModel.factory(RepositoryProvider.dataRepository)
    }
    /**
     * Rebuilds the options written by createIntent, and an unknown or missing launch mode name
     * falls back to Default; for example "Foo" makes valueOf throw, runCatching turns that into
     * null, and Default is used.
     */
    private val forwardedNavOptions: NavOptions by lazy(LazyThreadSafetyMode.NONE) {
        NavOptions(
            source = intent.getStringExtra(EXTRA_NAV_SOURCE),
            launchMode = intent.getStringExtra(EXTRA_LAUNCH_MODE)
                ?.let { runCatching { LaunchMode.valueOf(it) }.getOrNull() }
                ?: LaunchMode.Default,
            launchInNewTask = intent.getBooleanExtra(EXTRA_LAUNCH_IN_NEW_TASK, false),
            transientExtras = intent.getBundleExtra(EXTRA_TRANSIENT_EXTRAS)?.let(::Bundle),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero resource IDs turn off the enter animation, which matches the exit done by
        // finishWithoutAnimation.
        overridePendingTransition(0, 0)
    }

    override val applyNavigationBarsPadding: Boolean = false

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Lets later reads of intent see the new extras, although the lazy properties above keep
        // any value they already loaded.
        setIntent(intent)
    }

    override fun onDestroy() {
        // Captured before super.onDestroy so that the check below reflects this destroy; during a
        // configuration change the token and the guard are kept for the recreated activity.
        val changingConfigurations = isChangingConfigurations
        super.onDestroy()
        if (!changingConfigurations) {
            pendingAdmissionToken?.let(PlayerProfileAdmissionStore::remove)
            PlayerProfileAdmissionLaunchGuard.release()
        }
    }

    @Composable
    override fun renderContent() {
        PlayerProfileAdmissionScreen(
            playerId = playerId,
            viewModel = viewModel,
            onOpenProfile = ::openProfile,
            onUnavailable = { finishWithToast(R.string.data_player_profile_fetching) },
            onError = { finishWithToast(it.toMessage()) },
            onTimeout = { finishWithToast(R.string.data_player_profile_timeout) },
            onClose = ::finishWithoutAnimation,
        )
    }

    /**
     * The token is stored before the launch and cleared on success, so the profile activity keeps
     * its store entry. On a RuntimeException the entry is removed, the guard is released, and the
     * error is rethrown.
     */
    private fun openProfile(playerId: String, admissionToken: Long) {
        pendingAdmissionToken = admissionToken
        try {
            startActivity(
                PlayerProfileActivity.createIntent(this, playerId, admissionToken).applyNavOptions(forwardedNavOptions),
            )
            pendingAdmissionToken = null
            finishWithoutAnimation()
        } catch (error: RuntimeException) {
            PlayerProfileAdmissionStore.remove(admissionToken)
            pendingAdmissionToken = null
            PlayerProfileAdmissionLaunchGuard.release()
            throw error
        }
    }

    private fun finishWithToast(messageRes: Int) {
        AppToast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
        finishWithoutAnimation()
    }

    private fun finishWithToast(message: String) {
        AppToast.makeText(this, message, Toast.LENGTH_SHORT).show()
        finishWithoutAnimation()
    }

    private fun AppError.toMessage(): String = when (this) {
        AppError.Auth -> getString(CoreUiR.string.common_auth_error)
        AppError.Network -> getString(CoreUiR.string.common_network_error)
        is AppError.Biz -> message.takeUnless { it.isBlank() || it.startsWith("biz_") }
            ?: getString(CoreUiR.string.common_unknown_error)

        AppError.Server -> getString(CoreUiR.string.common_server_error)
        AppError.Unknown -> getString(CoreUiR.string.common_unknown_error)
    }

    private fun finishWithoutAnimation() {
        // Released before finishing so that a new admission launch is not blocked while this
        // activity closes.
        PlayerProfileAdmissionLaunchGuard.release()
        finish()
        overridePendingTransition(0, 0)
    }

    @Composable
    override fun shouldRenderAppActivityOverlay(): Boolean = false

    companion object {
        private const val EXTRA_PLAYER_ID = "extra_player_id"
        private const val EXTRA_NAV_SOURCE = "extra_nav_source"
        private const val EXTRA_LAUNCH_MODE = "extra_launch_mode"
        private const val EXTRA_LAUNCH_IN_NEW_TASK = "extra_launch_in_new_task"
        private const val EXTRA_TRANSIENT_EXTRAS = "extra_transient_extras"

        fun createIntent(
            context: Context,
            playerId: String,
            options: NavOptions,
        ): Intent {
            return Intent(context, PlayerProfileAdmissionActivity::class.java).apply {
                putExtra(EXTRA_PLAYER_ID, playerId)
                putExtra(EXTRA_NAV_SOURCE, options.source)
                putExtra(EXTRA_LAUNCH_MODE, options.launchMode.name)
                putExtra(EXTRA_LAUNCH_IN_NEW_TASK, options.launchInNewTask)
                // Copies the bundle so that the intent does not share the caller's instance.
                options.transientExtras?.let { putExtra(EXTRA_TRANSIENT_EXTRAS, Bundle(it)) }
                // NEW_TASK is required when starting an activity from a non-Activity context, and
                // is also added when the options ask for a new task.
                if (options.launchInNewTask || context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
    }
}
