/*
 * Supplies the merge rule PrivacyConsentStore uses for consent decisions: the strongest decision
 * passed wins, and an empty argument list yields Unknown.
 */
@file:JvmName("PrivacyConsentStoreKt")

package com.brivirio.billiard.core.data.repository

// Accepted outranks BrowseOnly, which outranks Unknown.
internal fun strongestDecision(
    vararg decisions: PrivacyConsentDecision,
): PrivacyConsentDecision = when {
    decisions.any { it == PrivacyConsentDecision.Accepted } -> PrivacyConsentDecision.Accepted
    decisions.any { it == PrivacyConsentDecision.BrowseOnly } -> PrivacyConsentDecision.BrowseOnly
    else -> PrivacyConsentDecision.Unknown
}
