/*
 * Result of an open request: Accepted carries the closeCurrent flag, and Failed carries the error
 * to reply with.
 */
package com.brivirio.billiard.core.ui.webview

sealed interface OpenAppCxtOutcome {
    data class Accepted(
        val closeCurrent: Boolean,
    ) : OpenAppCxtOutcome

    data class Failed(
        val result: AppBridgeResult,
    ) : OpenAppCxtOutcome
}
