/*
 * Drives the login flow after the session is lost, using session events and the activity
 * lifecycle. On expiry, forced logout or logout, the event collector closes the floating live
 * window and clears the analytics user. Only after privacy is accepted and onboarding is complete
 * does it hand the current main tab to loginState. A forced logout first lays a blocking
 * acknowledgement over the resumed activity, and login opens only after that overlay goes away.
 * Each resume retries both the overlay and the login open, so an event that arrives with no
 * activity in front is acted on later.
 */
package com.brivirio.billiard.auth

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.brivirio.billiard.MainActivity
import com.brivirio.billiard.MainTabSelectionState
import com.brivirio.billiard.R
import com.brivirio.billiard.core.analytics.UmengUserProfileSync
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.auth.AuthSessionEvent
import com.brivirio.billiard.core.common.auth.AuthSessionEvents
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.media.FloatingLiveWindow
import com.brivirio.billiard.core.ui.component.BilliardAckDialog
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.auth.api.AuthOpenArgs
import com.brivirio.billiard.feature.auth.navigation.AuthNavigator
import com.brivirio.billiard.feature.auth.ui.activity.AuthActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 当前壳层对登录弹窗的授权适配：全局收口登录成功回跳，并把强制下线文案和会话过期自动打开登录拆到不同入口处理。
 */
class AuthSessionCoordinator(
    private val application: Application,
    private val userProfileSync: UmengUserProfileSync,
) : Application.ActivityLifecycleCallbacks {
    /**
     * Main.immediate keeps event handling on the main thread, which the view and activity calls
     * below need.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val loginState = SessionExpiredLoginState()
    /**
     * The activity currently between resume and pause, or null; the overlay and the login screen
     * are shown on top of it.
     */
    private var resumedActivity: Activity? = null
    private var forcedLogoutDialogView: View? = null
    /**
     * True means the overlay is wanted but not yet shown; while this flag or
     * forcedLogoutDialogShowing is true, openLoginIfPossible does nothing.
     */
    private var pendingForcedLogoutDialog = false
    private var forcedLogoutDialogShowing = false

    fun start() {
        application.registerActivityLifecycleCallbacks(this)
        scope.launch {
            AuthSessionEvents.events.collect { event ->
                when (event) {
                    AuthSessionEvent.SessionExpired -> {
                        FloatingLiveWindow.dismiss()
                        userProfileSync.onLogout()
                        // Before both gates pass, loginState is reset, so no return tab is kept
                        // for a later login success or auth close.
                        if (!canAutoOpenSessionExpiredLogin()) {
                            loginState.reset()
                            AppLogger.i(
                                TAG,
                                "skip session-expired login before privacy and onboarding gates complete",
                            )
                            return@collect
                        }
                        // returnToMainTabIfRequired later reads the destination back through
                        // consumeMainRedirect.
                        loginState.markSessionExpired(MainTabSelectionState.current())
                        openLoginIfPossible()
                    }
                    AuthSessionEvent.ForcedLogout -> {
                        FloatingLiveWindow.dismiss()
                        userProfileSync.onLogout()
                        if (!canAutoOpenSessionExpiredLogin()) {
                            loginState.reset()
                            return@collect
                        }
                        loginState.markSessionExpired(MainTabSelectionState.current())
                        // The overlay is queued instead of drawn directly, so it waits for a
                        // resumed activity that is not the auth screen.
                        pendingForcedLogoutDialog = true
                        showForcedLogoutDialogIfPossible()
                    }
                    AuthSessionEvent.LoginSuccess -> {
                        // A missing store, or an id that is blank after trimming, skips the
                        // analytics login call.
                        RepositoryProvider.storageService
                            ?.getString("key_user_id", "")
                            ?.trim()
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { userProfileSync.onLogin(it) }
                        returnToMainTabIfRequired()
                        loginState.reset()
                        // Clearing both flags stops them from blocking openLoginIfPossible on
                        // later events.
                        pendingForcedLogoutDialog = false
                        forcedLogoutDialogShowing = false
                    }
                    AuthSessionEvent.LogoutSuccess -> {
                        FloatingLiveWindow.dismiss()
                        userProfileSync.onLogout()
                    }
                    AuthSessionEvent.ProfileUpdated -> Unit
                }
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = activity
        // The overlay is tried first; if it becomes visible, openLoginIfPossible returns at once.
        showForcedLogoutDialogIfPossible()
        openLoginIfPossible()
    }

    override fun onActivityPaused(activity: Activity) {
        // The identity check stops a pause of some other activity from clearing the tracked one.
        if (resumedActivity === activity) {
            resumedActivity = null
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // A dialog overlaid on this activity goes away with it, so it is queued again for the
        // next suitable activity to resume.
        if (forcedLogoutDialogShowing && forcedLogoutDialogView?.context === activity) {
            forcedLogoutDialogView = null
            forcedLogoutDialogShowing = false
            pendingForcedLogoutDialog = true
        }
        // A configuration change recreates the auth screen, so only a real close counts as leaving
        // login.
        if (activity is AuthActivity && !activity.isChangingConfigurations) {
            returnToMainTabIfRequired()
            loginState.reset()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    private fun showForcedLogoutDialogIfPossible() {
        if (!pendingForcedLogoutDialog || forcedLogoutDialogShowing) return

        val activity = resumedActivity ?: return
        // The overlay never goes on the login screen or on a finishing activity; it stays pending
        // until another activity resumes.
        if (activity is AuthActivity || activity.isFinishing) return
        forcedLogoutDialogShowing = true
        pendingForcedLogoutDialog = false
        showForcedLogoutDialog(activity)
    }

    private fun showForcedLogoutDialog(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // With no content root the overlay is dropped rather than queued again, and login is tried
        // directly.
        if (content == null) {
            forcedLogoutDialogShowing = false
            openLoginIfPossible()
            return
        }

        val title = activity.getString(R.string.auth_forced_logout_title)
        val message = activity.getString(R.string.auth_forced_logout_message)
        val confirm = activity.getString(R.string.auth_got_it)
        // A ComposeView added by hand gets the activity as its lifecycle owner and saved-state
        // owner, which Compose looks up through the view tree.
        val dialogView = ComposeView(activity).apply {
            if (activity is LifecycleOwner) {
                setViewTreeLifecycleOwner(activity)
            }
            if (activity is SavedStateRegistryOwner) {
                setViewTreeSavedStateRegistryOwner(activity)
            }
            setContent {
                BilliardTheme {
                    BilliardAckDialog(
                        title = title,
                        message = message,
                        confirmText = confirm,
                        onConfirm = ::dismissForcedLogoutDialog,
                        dismissible = false,
                    )
                }
            }
        }

        forcedLogoutDialogView = dialogView
        // Added last inside android.R.id.content, so it draws above the activity's own views.
        content.addView(dialogView)
    }

    private fun dismissForcedLogoutDialog() {
        val dialogView = forcedLogoutDialogView
        val parent = dialogView?.parent as? ViewGroup
        parent?.removeView(dialogView)
        forcedLogoutDialogView = null
        forcedLogoutDialogShowing = false
        // After a forced logout, login opens from this point, once the user confirms.
        openLoginIfPossible()
    }

    private fun openLoginIfPossible() {
        if (pendingForcedLogoutDialog || forcedLogoutDialogShowing) return

        val activity = resumedActivity ?: return
        if (activity is AuthActivity) {
            // When login is already in front, loginState is told so and no second auth screen is
            // opened.
            loginState.markLoginAlreadyVisible()
            return
        }
        // Login opens only when consumeOpenRequest returns true, and a failed open resets
        // loginState.
        if (!loginState.consumeOpenRequest()) return
        try {
            AuthNavigator.open(activity, AuthOpenArgs)
        } catch (error: Exception) {
            AppLogger.e(TAG, "open auth on session expired failed", error)
            loginState.reset()
        }
    }

    /**
     * A missing store counts as Unknown or as not completed, so either case makes the result
     * false.
     */
    private fun canAutoOpenSessionExpiredLogin(): Boolean =
        com.brivirio.billiard.auth.canAutoOpenSessionExpiredLogin(
            privacyDecision = RepositoryProvider.privacyConsentStore?.decision()
                ?: PrivacyConsentDecision.Unknown,
            onboardingCompleted = RepositoryProvider.onboardingStore?.isCompleted() == true,
        )

    private fun returnToMainTabIfRequired() {
        // With no destination nothing happens; otherwise MainActivity starts in a new task that
        // clears the old back stack.
        val destination = loginState.consumeMainRedirect() ?: return
        try {
            application.startActivity(
                MainActivity.createReturnIntent(application, destination)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
            )
        } catch (error: Exception) {
            AppLogger.e(TAG, "return to main tab after session expired failed", error)
        }
    }

    private companion object {
        private const val TAG = "AuthSessionCoordinator"
    }
}

/** 仅在隐私已同意且引导页已完成后，会话过期才自动打开登录。 */
internal fun canAutoOpenSessionExpiredLogin(
    privacyDecision: PrivacyConsentDecision,
    onboardingCompleted: Boolean,
): Boolean = privacyDecision == PrivacyConsentDecision.Accepted && onboardingCompleted
