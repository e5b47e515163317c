/*
 * Same serializable code-and-name shape as EventTabStatusResp, both defaulting empty.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventTabStatusVo(
    val code: String = "",
    val name: String = ""
)
