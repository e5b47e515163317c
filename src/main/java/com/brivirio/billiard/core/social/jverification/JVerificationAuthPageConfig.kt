/*
 * Holds every text, link and image reference for an authorization page as one immutable value,
 * with data-class equality and copy.
 */
package com.brivirio.billiard.core.social.jverification

/**
 * The close image is given as a drawable name String, while the WeChat icon is an Int resource id.
 */
data class JVerificationAuthPageConfig(
    val loginButtonText: String,
    val loginTipText: String,
    val otherPhoneLoginText: String,
    val otherLoginMethodText: String,
    val wechatLoginText: String,
    val agreementPrefix: String,
    val agreementSeparator: String,
    val userAgreementText: String,
    val userAgreementUrl: String,
    val privacyPolicyText: String,
    val privacyPolicyUrl: String,
    val agreementRequiredMessage: String,
    val agreementRequiredTitle: String,
    val agreementRequiredConfirm: String,
    val agreementCancelText: String,
    val closeDrawableName: String,
    val closeContentDescription: String,
    val wechatIconResId: Int,
)
