/*
 * Builds and reads the deep links that open the agreement screen on a chosen tab; uri and parse
 * share the same constants, so any link uri builds parses back to its tab.
 */
package com.brivirio.billiard.feature.mine.api

import java.util.Locale

object AgreementPolicyDeepLink {
    const val SCHEME = "billiard-agreement-policy"
    const val HOST = "open"

    private const val USER_AGREEMENT_PATH = "/user-agreement"
    private const val PRIVACY_POLICY_PATH = "/privacy-policy"

    fun uri(tab: AgreementPolicyTab): String {
        val path = when (tab) {
            AgreementPolicyTab.USER_AGREEMENT -> USER_AGREEMENT_PATH
            AgreementPolicyTab.PRIVACY_POLICY -> PRIVACY_POLICY_PATH
        }
        return "$SCHEME://$HOST$path"
    }

    /**
     * Scheme and host are compared ignoring case, and the path is lowercased with Locale.ROOT, so
     * "/Privacy-Policy" gives PRIVACY_POLICY. Any null or unknown part gives null.
     */
    fun parse(scheme: String?, host: String?, path: String?): AgreementPolicyTab? {
        if (!scheme.equals(SCHEME, ignoreCase = true) || !host.equals(HOST, ignoreCase = true)) {
            return null
        }
        return when (path?.lowercase(Locale.ROOT)) {
            USER_AGREEMENT_PATH -> AgreementPolicyTab.USER_AGREEMENT
            PRIVACY_POLICY_PATH -> AgreementPolicyTab.PRIVACY_POLICY
            else -> null
        }
    }
}
