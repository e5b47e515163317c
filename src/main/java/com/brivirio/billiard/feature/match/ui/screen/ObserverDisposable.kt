/*
 * Returned from a DisposableEffect block; Compose calls dispose when the effect leaves composition
 * or its keys change, which detaches this observer.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 将 LifecycleObserver 的移除与 DisposableEffect 绑定，
 * 确保页面离开重组树后 observer 不会泄漏。
 */
class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
