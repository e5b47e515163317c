package com.brivirio.billiard.core.ui.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable

/**
 * Optional Application-level overlay for all Activities that inherit [BaseComposeActivity].
 *
 * [Content] is rendered above the activity's screen content (after renderContent).
 */
interface AppActivityOverlay : Application.ActivityLifecycleCallbacks {
    /**
     * Called after renderContent in the same Box, so it draws above the screen. It is composed
     * even when shouldRender is false, which lets it keep its state.
     */
    @Composable
    fun Content(activity: ComponentActivity, shouldRender: Boolean)

    /**
     * Resume, pause, start and stop have no default body, so every overlay must implement them.
     */
    override fun onActivityResumed(activity: Activity)

    override fun onActivityPaused(activity: Activity)

    override fun onActivityStarted(activity: Activity)
    override fun onActivityStopped(activity: Activity)
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
