package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.runtime.DisposableEffectResult

// Reports that messages no longer reach the composer once the effect leaves composition.
internal class MessagesReachComposerDisposable(
    private val onMessagesReachComposer: (Boolean) -> Unit
) : DisposableEffectResult {
    /**
     * Always reports false, also when the effect restarts on a key change.
     */
    override fun dispose() {
        onMessagesReachComposer(false)
    }
}
