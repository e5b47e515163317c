/*
 * Gives views hosted outside an Activity, such as overlay windows, a lifecycle and saved-state
 * registry that the caller drives itself. The caller is expected to call performRestore and then
 * push lifecycle events in order through handleLifecycleEvent.
 */
package com.brivirio.billiard.core.media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

/**
 * 为 overlay 等非 Activity 场景手动提供的 [LifecycleOwner] / [SavedStateRegistryOwner]，
 * 生命周期事件由调用方通过 [handleLifecycleEvent] 推进。
 */
internal class OverlayLifecycleOwner : LifecycleOwner, SavedStateRegistryOwner {
    private val lifecycleRegistry = androidx.lifecycle.LifecycleRegistry(this)
    private val savedStateRegistryController: SavedStateRegistryController =
        SavedStateRegistryController.create(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateRegistryController.savedStateRegistry

    fun performRestore() {
        // Null means there is no previously saved bundle, so the registry starts empty.
        savedStateRegistryController.performRestore(null)
    }

    fun handleLifecycleEvent(event: Lifecycle.Event) {
        lifecycleRegistry.handleLifecycleEvent(event)
    }
}
