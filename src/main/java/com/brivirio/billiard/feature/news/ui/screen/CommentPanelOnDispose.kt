/*
 * When its disposable effect leaves composition, passes false to onCommentsReachInput, resetting
 * that flag for the caller.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult

private class CommentPanelOnDispose(
    private val onCommentsReachInput: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onCommentsReachInput(false)
    }
}
