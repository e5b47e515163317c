/*
 * Maps the stored privacy consent decision to a handling mode: full handling when accepted,
 * local-only when browse-only, queued when undecided.
 */
package com.brivirio.billiard.navigation

import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision

internal fun smartLinkHandlingMode(decision: PrivacyConsentDecision): SmartLinkHandlingMode =
    when (decision) {
        PrivacyConsentDecision.Accepted -> SmartLinkHandlingMode.Umeng
        PrivacyConsentDecision.BrowseOnly -> SmartLinkHandlingMode.LocalOnly
        PrivacyConsentDecision.Unknown -> SmartLinkHandlingMode.Queue
    }
