/*
 * Decides whether to warm up the one-tap login cache and, if so, runs it. The warm-up needs
 * consent to be Accepted and no authenticated user. warmUpJVerificationIfEligible reads both from
 * RepositoryProvider and returns null when any input is missing or the check fails. Otherwise it
 * logs and returns whatever prepare yields.
 */
@file:JvmName("JVerificationPreLoginTaskKt")

package com.brivirio.billiard.startup

import android.content.Context
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.social.jverification.JVerificationAuthManager
import com.brivirio.billiard.core.social.jverification.JVerificationResult

private const val TAG = "JVerificationPreLogin"

/**
 * A pure check kept apart from the provider lookups. Accepted with isAuthenticated false gives
 * true, while any other decision or a logged-in user gives false.
 */
internal fun shouldWarmUpJVerification(
    privacyDecision: PrivacyConsentDecision,
    isAuthenticated: Boolean,
): Boolean = privacyDecision == PrivacyConsentDecision.Accepted && !isAuthenticated

internal suspend fun warmUpJVerificationIfEligible(context: Context): JVerificationResult<Unit>? {
    val privacyConsentStore = RepositoryProvider.privacyConsentStore ?: return null
    val privacyDecision = privacyConsentStore.decision() ?: return null
    val authRepository = RepositoryProvider.authRepository ?: return null
    if (!shouldWarmUpJVerification(
            privacyDecision = privacyDecision,
            isAuthenticated = authRepository.isAuthenticated(),
        )
    ) {
        return null
    }

    // Passes the application context rather than the caller's. Cancelled and Alternative results
    // are returned without a log line.
    return when (val result = JVerificationAuthManager.prepare(context.applicationContext)) {
        is JVerificationResult.Success -> {
            AppLogger.i(TAG, "JVerification pre-login cache is ready")
            result
        }

        is JVerificationResult.Unsupported -> {
            AppLogger.i(TAG, "JVerification pre-login is unsupported in current environment")
            result
        }

        is JVerificationResult.Error -> {
            AppLogger.w(
                TAG,
                "JVerification pre-login failed: stage=${result.stage}, code=${result.code}",
            )
            result
        }

        JVerificationResult.Cancelled,
        is JVerificationResult.Alternative,
        -> result
    }
}
