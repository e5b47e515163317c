/*
 * Serializable name and code pair; both fields fall back to empty strings when missing from the
 * input.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventPlatformItemResp(
    val name: String = "",
    val code: String = "",
)
