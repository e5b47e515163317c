/*
 * Carries a login result's tokens, expiry values and user profile as one serializable value.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing a key still decodes, leaving empty text, zero or
 * false there.
 */
@Serializable
data class LoginVo(
    val accessToken: String = "",
    val expireIn: Long = 0,
    val refreshToken: String = "",
    val refreshExpireIn: Long = 0,
    val userId: String = "",
    val nickname: String = "",
    val avatarUrl: String = "",
    val newUser: Boolean = false,
)
