/*
 * A DisposableEffect result whose dispose is empty, so leaving composition restores nothing.
 */
package com.brivirio.billiard.ui.screen

import androidx.compose.runtime.DisposableEffectResult

private class MainTabStatusBarIconDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
