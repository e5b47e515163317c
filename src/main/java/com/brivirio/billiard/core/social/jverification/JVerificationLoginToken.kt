/*
 * Pairs a login token with its operator string as one immutable value.
 */
package com.brivirio.billiard.core.social.jverification

data class JVerificationLoginToken(
    val loginToken: String,
    val operator: String,
)
