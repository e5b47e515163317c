/*
 * Serializable code-and-name pair; missing fields decode to empty strings.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventTabStatusResp(
    val code: String = "",
    val name: String = ""
)
