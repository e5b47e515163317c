/*
 * Connects activity lifecycle callbacks to the in-app push view model and draws its dialog only in
 * the activity currently chosen as host. Start, resume, pause and stop events go to the lifecycle
 * tracker. The tracker reports foreground and background changes to the view model and updates
 * activeHost. Effects from the view model are collected on the main thread and routed to that host
 * to open pages. A background transition can be postponed and cancelled through the main handler.
 */
package com.brivirio.billiard.ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivirio.billiard.core.navigation.PageManager
import com.brivirio.billiard.core.ui.activity.AppActivityOverlay
import com.brivirio.billiard.push.InAppPushActivityLifecycleTracker
import com.brivirio.billiard.push.PendingConfigurationBackground
import com.brivirio.billiard.ui.screen.InAppPushDialogScreen
import com.brivirio.billiard.ui.vm.InAppPushUiEvent
import com.brivirio.billiard.ui.vm.InAppPushViewModel
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class InAppPushActivityOverlay @Inject constructor(
    private val viewModel: InAppPushViewModel,
    private val pageManager: PageManager
) : AppActivityOverlay {
    /**
     * Kept as Compose state so Content recomposes when the host changes; both the effect router
     * and Content's identity check read it.
     */
    private var activeHost by mutableStateOf<Activity?>(null)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Main.immediate keeps effect handling on the main thread, the same thread as the handler
     * callbacks and the activeHost writes.
     */
    private val effectScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val effectRouter = InAppPushEffectRouter<Activity>(
        currentHost = { activeHost },
        openPage = { activity, page ->
            pageManager.open(activity, page, source = "tim_push")
        }
    )
    private val lifecycleTracker = InAppPushActivityLifecycleTracker<Activity>(
        onForeground = {
            viewModel.onEvent(InAppPushUiEvent.AppForegrounded)
        },
        onBackground = {
            viewModel.onEvent(InAppPushUiEvent.AppBackgrounded)
        },
        onHostChanged = { activity ->
            activeHost = activity
        },
        scheduleConfigurationBackground = { action ->
            // Delay the background transition so an activity recreated after a configuration change can cancel it.
            val runnable = Runnable { action() }
            mainHandler.postDelayed(runnable, CONFIGURATION_REPLACEMENT_TIMEOUT_MS)
            PendingConfigurationBackground {
                // Cancelling removes the posted runnable, so the deferred background action never
                // runs if cancelled within the timeout.
                mainHandler.removeCallbacks(runnable)
            }
        }
    )

    init {
        // Collection lasts for the singleton's lifetime; an effect that arrives while activeHost
        // is null is dropped by the router.
        effectScope.launch {
            viewModel.effects.collect(effectRouter::route)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        lifecycleTracker.onStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        lifecycleTracker.onResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        lifecycleTracker.onPaused(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        lifecycleTracker.onStopped(activity, activity.isChangingConfigurations)
    }

    @Composable
    override fun Content(
        activity: ComponentActivity,
        shouldRender: Boolean
    ) {
        // Identity comparison: each activity calls Content, but activeHost holds one activity at
        // most, so the dialog renders in only one of them.
        if (!shouldRender || activeHost !== activity) return
        val state by viewModel.state.collectAsState()
        InAppPushDialogScreen(
            state = state,
            onDismiss = { viewModel.onEvent(InAppPushUiEvent.DismissClicked(it)) },
            onView = { viewModel.onEvent(InAppPushUiEvent.ViewClicked(it)) }
        )
    }

    private companion object {
        /**
         * Window in which a recreated activity can cancel the deferred background transition.
         */
        const val CONFIGURATION_REPLACEMENT_TIMEOUT_MS = 700L
    }

}
