package com.brivirio.billiard.startup

/**
 * SkippedNoConsent covers every decision other than Accepted, including Unknown.
 */
internal enum class TencentImInitializationResult {
    SkippedNoConsent,
    Ready,
    Failed,
}
