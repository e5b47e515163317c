/*
 * When the enclosing effect is disposed, reports false to onCommentsReachInput so the flag does
 * not stay set.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult

private class OnCommentsReachInputDisposable(
    private val onCommentsReachInput: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onCommentsReachInput.invoke(false)
    }
}
