/*
 * Maps a consent decision and an initializer callback to a result without touching the SDK itself.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision

internal fun initializeTencentImAfterConsent(
    decision: PrivacyConsentDecision,
    initialize: () -> Boolean,
): TencentImInitializationResult {
    // Any decision other than Accepted, including Unknown, returns without calling initialize.
    if (decision != PrivacyConsentDecision.Accepted) return TencentImInitializationResult.SkippedNoConsent
    // An exception from initialize is treated like returning false, so it yields Failed instead of
    // propagating.
    val initialized = runCatching(initialize).getOrDefault(false)
    return if (initialized) TencentImInitializationResult.Ready else TencentImInitializationResult.Failed
}
