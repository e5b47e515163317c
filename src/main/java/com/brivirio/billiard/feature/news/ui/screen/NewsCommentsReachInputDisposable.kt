/*
 * Effect cleanup that resets the shared boolean state to false when the effect leaves composition
 * or restarts.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class NewsCommentsReachInputDisposable(
    private val state: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        state.value = false
    }
}
