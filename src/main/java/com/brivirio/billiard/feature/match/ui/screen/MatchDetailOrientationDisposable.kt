/*
 * On disposal, this forces the media activity back to portrait and shows the status and navigation
 * bars again. A null activity makes both steps do nothing.
 */
package com.brivirio.billiard.feature.match.ui.screen

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class MatchDetailOrientationDisposable(
    private val mediaActivity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        mediaActivity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val window = mediaActivity?.window
        if (window != null) {
            WindowInsetsControllerCompat(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
