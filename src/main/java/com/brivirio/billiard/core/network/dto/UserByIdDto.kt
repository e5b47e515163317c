/*
 * Holds four serializable strings; each defaults to empty, so keys missing from decoded input
 * become empty strings.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserByIdDto(
    val userId: String = "",
    val nickname: String = "",
    val mobile: String = "",
    val avatarUrl: String = "",
)
