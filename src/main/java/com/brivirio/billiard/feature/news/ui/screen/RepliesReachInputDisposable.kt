/*
 * Cleanup for a disposable effect: resets the shared repliesReachInput flag to false when the
 * effect leaves composition or restarts.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class RepliesReachInputDisposable(
    private val repliesReachInput: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        repliesReachInput.value = false
    }
}
