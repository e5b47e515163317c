/*
 * Returns the application's overlay if it owns a non-null one, else NoOpAppActivityOverlay.
 */
package com.brivirio.billiard.core.ui.activity

internal fun resolveAppActivityOverlay(application: Any): AppActivityOverlay {
    return (application as? AppActivityOverlayOwner)?.appActivityOverlay
        ?: NoOpAppActivityOverlay
}
