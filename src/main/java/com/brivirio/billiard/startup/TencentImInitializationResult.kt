/*
 * Outcome of one IM initialization attempt: skipped for lacking consent, ready, or failed.
 */
package com.brivirio.billiard.startup

enum class TencentImInitializationResult {
    SkippedNoConsent,
    Ready,
    Failed,
}
