/*
 * Shows the stored system bars again when the effect is disposed, and asks for light navigation
 * bar appearance; a null controller makes it do nothing.
 */
package com.brivirio.billiard.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

private class HideSystemBarsDisposable(
    private val controller: WindowInsetsControllerCompat?,
    private val hiddenBars: Int,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.show(hiddenBars)
        controller?.isAppearanceLightNavigationBars = true
    }
}
