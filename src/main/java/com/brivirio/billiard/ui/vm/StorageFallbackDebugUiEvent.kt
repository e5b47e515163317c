/*
 * The only user action for the storage fallback dialog: dismissing it.
 */
package com.brivirio.billiard.ui.vm

sealed interface StorageFallbackDebugUiEvent {
    data object Dismiss : StorageFallbackDebugUiEvent
}
