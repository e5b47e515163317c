/*
 * When the screen's Compose effect leaves the composition, this undoes its lifecycle hookup. It
 * detaches the observer, tells the view model the screen is no longer in the foreground, and stops
 * background live audio only if the hosting activity is finishing.
 */
package com.brivirio.billiard.feature.match.ui.screen

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.brivirio.billiard.core.media.LiveAudioBackground
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailViewModel

internal class MatchDetailLifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val viewModel: MatchDetailViewModel,
    private val context: Context
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        viewModel.onEvent(MatchDetailUiEvent.ForegroundChanged(false))
        // A context that is not an Activity leaves the audio running.
        val activity = context as? Activity
        if (activity != null && activity.isFinishing) {
            LiveAudioBackground.stop(context)
        }
    }
}
