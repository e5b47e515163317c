/*
 * Lists the three privacy consent states that PrivacyConsentStore records and ranks.
 */
package com.brivirio.billiard.core.data.repository

enum class PrivacyConsentDecision {
    Unknown,
    Accepted,
    BrowseOnly,
}
