/*
 * Resets the shared comments-reach-input flag to false when the owning disposable effect is
 * disposed.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class CommentsReachInputDisposable(
    private val commentsReachInput: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        commentsReachInput.value = false
    }
}
