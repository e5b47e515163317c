/*
 * Serializable request holding one user ID string, which decodes to an empty string when the key
 * is absent.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserDetailByIdReq(
    val userId: String = ""
)
