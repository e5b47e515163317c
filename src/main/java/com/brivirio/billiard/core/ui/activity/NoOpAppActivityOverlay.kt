/*
 * Implements AppActivityOverlay with empty bodies, so no UI is composed and every overridden
 * lifecycle callback does nothing.
 */
package com.brivirio.billiard.core.ui.activity

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable

/**
 * Core 层默认的 no-op 覆盖层实现。
 */
object NoOpAppActivityOverlay : AppActivityOverlay {

    /**
     * Composes nothing, so the activity and isVisible arguments are ignored.
     */
    @Composable
    override fun Content(
        activity: ComponentActivity,
        isVisible: Boolean,
    ) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
