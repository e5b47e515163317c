/*
 * The agreement screen's two tabs; AgreementPolicyDeepLink maps each one to its own link path.
 */
package com.brivirio.billiard.feature.mine.api

enum class AgreementPolicyTab {
    USER_AGREEMENT,
    PRIVACY_POLICY
}
