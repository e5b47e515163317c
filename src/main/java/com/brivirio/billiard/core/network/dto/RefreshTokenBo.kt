/*
 * Serializable single-field body carrying a refresh token, constructible without arguments through
 * its default.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenBo(val refreshToken: String = "")
