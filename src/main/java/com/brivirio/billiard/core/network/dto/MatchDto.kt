/*
 * Serializable match record; every field has a default, so input missing keys still decodes.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MatchDto(
    val id: String = "",
    val series: String? = null,
    val title: String = ""
)
